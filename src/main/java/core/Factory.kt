/*
 * The SDK's object factory and its one shared key/value store. The store lives in the companion,
 * so every Factory (and one rebuilt from a parcel) sees the same values.
 */
package core

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import java.util.Collections

class Factory(context: Context?) : Parcelable {

    init {
        if (context != null) Factory.context = context.applicationContext
    }

    fun write(value: Any?, key: String) = store(value, key)

    fun read(key: String): Any? = getSharedValue(key)

    /**
     * Makes one of the SDK's collaborators: a constructor taking a Factory gets this one,
     * otherwise the no-argument constructor is used.
     */
    fun <T> get(type: Class<T>): T = try {
        type.getDeclaredConstructor(Factory::class.java).newInstance(this)
    } catch (e: NoSuchMethodException) {
        type.getDeclaredConstructor().newInstance()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    override fun describeContents() = 0

    class Storage {
        val data: MutableMap<String, Any?> = Collections.synchronizedMap(HashMap())
    }

    companion object {
        /** The application context, null before any Factory was made. */
        @JvmStatic
        var context: Context? = null

        @JvmStatic
        val storage = Storage()

        @JvmStatic
        fun store(value: Any?, key: String) {
            storage.data[key] = value
        }

        @JvmStatic
        fun getSharedValue(key: String): Any? = storage.data[key]

        @JvmField
        val CREATOR = object : Parcelable.Creator<Factory> {
            override fun createFromParcel(source: Parcel) = Factory(context)
            override fun newArray(size: Int) = arrayOfNulls<Factory>(size)
        }
    }
}
