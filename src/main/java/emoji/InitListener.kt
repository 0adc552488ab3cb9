/*
 * Hands the loading outcome to [callback], then shuts down the pool that did the loading.
 */
package emoji

import callbacks.InitCallback
import java.util.concurrent.ExecutorService

class InitListener(private val callback: InitCallback, private val executor: ExecutorService) : InitCallback {
    override fun onLoaded(font: ByteArray) {
        callback.onLoaded(font)
        executor.shutdown()
    }

    override fun onFailed(error: Throwable) {
        callback.onFailed(error)
        executor.shutdown()
    }
}
