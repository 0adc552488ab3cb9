/*
 * A request to load the emoji font, with the context whose device is asked for it.
 */
package runtime

import android.content.Context

class EmojiInitRequest(val context: Context)
