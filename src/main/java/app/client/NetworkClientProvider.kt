/*
 * What a POST needs besides url, body and headers: the extra headers setHeaders stored.
 */
package app.client

import core.Factory

object NetworkClientProvider {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun get(f: Factory) = f.read("FEATURE_ENV_NETWORK_HEADERS") as Map<String, String>? ?: emptyMap()
}
