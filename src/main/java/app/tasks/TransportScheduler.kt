/*
 * Schedules events: the backend named by an event's context encodes it on the caller's thread, and
 * [executor] then stores the encoded form in [store] under that context.
 */
package app.tasks

import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Logger
import persistence.SchedulerExecutor
import runtime.EventData
import runtime.TransportContext
import transport.Priority

class TransportScheduler(val executor: SchedulerExecutor = SchedulerExecutor()) {
    /** Backends by name; the caller registers them (those that encode are EventEncoderBackends). */
    val backendRegistry = ConcurrentHashMap<String, Any>()

    /** The encoded events of each context, in the order they were stored. */
    val store = ConcurrentHashMap<TransportContext, MutableList<ByteArray>>()

    fun schedule(context: TransportContext, priority: Priority, event: EventData) =
        DispatchRunnable(this, context, priority, event).run()

    companion object {
        val logger: Logger = Logger.getLogger(TransportScheduler::class.java.name)
    }
}
