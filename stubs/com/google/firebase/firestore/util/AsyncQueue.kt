// Stands in for Cloud Firestore's AsyncQueue helpers.
package com.google.firebase.firestore.util

import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore

object AsyncQueue {
    /** Runs the task, keeps what it throws in [thrown]'s first slot, then releases [done]. */
    fun b(task: Runnable, thrown: Array<Throwable?>, done: Semaphore) {
        try {
            task.run()
        } catch (t: Throwable) {
            thrown[0] = t
        } finally {
            done.release()
        }
    }

    /** Runs the callable on [executor] and completes [source] with its result or exception. */
    fun c(callable: Callable<*>, executor: Executor, source: TaskCompletionSource<*>) = executor.execute {
        try {
            (source as TaskCompletionSource<Any?>).setResult(callable.call())
        } catch (e: Exception) {
            source.setException(e)
        }
    }
}
