/*
 * Loads the emoji font at [font] (a font provider's content URI) on [executor].
 */
package emoji

import android.content.Context
import android.net.Uri
import callbacks.InitCallback
import java.util.concurrent.Executor

class EmojiState(private val context: Context, private val font: Uri) {
    /** Guards [executor]. */
    val lock = Any()
    lateinit var executor: Executor

    /** Reads the font through its provider on [executor] and reports the bytes, or the failure, to [listener]. */
    fun load(listener: InitCallback) {
        synchronized(lock) { executor }.execute {
            val bytes = try {
                context.contentResolver.openInputStream(font)!!.use { it.readBytes() }
            } catch (e: Exception) {
                return@execute listener.onFailed(e)
            }
            listener.onLoaded(bytes)
        }
    }
}
