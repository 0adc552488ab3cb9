/*
 * The payment screen startTransaction opens: builds its view model from the extras
 * ("data_factory", "request") and clears it when destroyed.
 */
package com.valdano.intent.sdk.ui.belreBex

import android.app.Activity
import android.os.Bundle
import app.belrebex.BelreBexViewModel
import core.Factory

class BelreBexActivity : Activity() {
    lateinit var viewModel: BelreBexViewModel
        private set

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = BelreBexViewModel(intent.getParcelableExtra<Factory>("data_factory")!!, intent.extras)
    }

    override fun onDestroy() {
        viewModel.onCleared()
        super.onDestroy()
    }
}
