/*
 * Hears the outcome of loading the emoji font: the font file's bytes, or why it failed.
 */
package callbacks

interface InitCallback {
    fun onLoaded(font: ByteArray)
    fun onFailed(error: Throwable)
}
