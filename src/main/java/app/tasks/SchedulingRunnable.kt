/*
 * The follow-up of scheduling: stores the [encoded] event for [context] in the scheduler's store.
 */
package app.tasks

import java.util.Collections
import runtime.TransportContext

class SchedulingRunnable(
    val scheduler: TransportScheduler,
    val context: TransportContext,
    /** How many times storing this event was tried before (0 for the first time). */
    val attempt: Int,
    val encoded: ByteArray
) : Runnable {
    override fun run() {
        scheduler.store.computeIfAbsent(context) { Collections.synchronizedList(ArrayList()) }.add(encoded)
    }
}
