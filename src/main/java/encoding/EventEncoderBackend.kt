/*
 * A transport backend that turns an event into the bytes it sends; the scheduler's caller
 * implements it.
 */
package encoding

import runtime.EventData

fun interface EventEncoderBackend {
    fun encode(event: EventData): ByteArray
}
