/*
 * The SDK's logger: messages reach android.util.Log only while the current LogUtils.logger is
 * enabled.
 */
package logging

import android.util.Log
import util.LogUtils

class Logger(val enabled: Boolean) {
    companion object {
        @JvmStatic
        fun d(throwable: Throwable?, tag: String, message: String) {
            if (LogUtils.logger.enabled) Log.d(tag, message, throwable)
        }
    }
}
