/*
 * Marks the SDK initialized; Sdk.ensureInitialized checks the mark.
 */
package setup

object SdkSetup {
    @Volatile
    var initialized = false
        private set

    @JvmStatic
    fun initialize() {
        initialized = true
    }
}
