/*
 * Stands in for p4.E_2, kotlinx-coroutines' withTimeoutOrNull under an R8-renamed name.
 */
package p4

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

object E_2 {
    suspend fun <T> D(timeMillis: Long, block: suspend CoroutineScope.() -> T): T? = withTimeoutOrNull(timeMillis, block)
}
