package runtime

import android.content.Context

/** A request to load the emoji font, with the context whose device is asked for it. */
class EmojiInitRequest(val context: Context)
