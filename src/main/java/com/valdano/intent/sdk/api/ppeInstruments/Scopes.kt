/*
 * How PhonePeUserAccount reaches the host: the block is launched in the host's lifecycle scope.
 */
package com.valdano.intent.sdk.api.ppeInstruments

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun LifecycleCoroutineScope.b(block: suspend CoroutineScope.() -> Unit) = launch(block = block)
