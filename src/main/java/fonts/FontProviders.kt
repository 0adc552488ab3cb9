/*
 * The emoji font config of a device: [loader] reads the font from the device's font provider.
 */
package fonts

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import emoji.EmojiState

class FontProviders(val loader: EmojiState) {
    companion object {
        /** The action an emoji-font provider declares. */
        const val ACTION = "androidx.content.action.LOAD_EMOJI_FONT"
        private const val QUERY = "emojicompat-emoji-font"

        /** The config of the first font provider the device declares, null when it declares none. */
        fun create(context: Context): FontProviders? {
            val provider = context.packageManager.queryIntentContentProviders(Intent(ACTION), 0)
                .firstOrNull()?.providerInfo ?: return null
            val font = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(provider.authority).path(QUERY).build()
            return FontProviders(EmojiState(context, font))
        }
    }
}
