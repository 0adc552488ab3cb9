/*
 * The saved-instruments answer and one entry of its instrumentList.
 */
package responses

import app.model.JsonModel

class ApiResponse : JsonModel() {
    private var instruments: List<InstrumentMap>? = null

    val header by lazy { fromJson(get("header")?.toString() ?: "{}", getParseConfig(), JsonModel::class.java) }

    fun getInstruments() = instruments

    fun setInstruments(list: List<InstrumentMap>) {
        instruments = list
    }
}

class InstrumentMap : JsonModel()
