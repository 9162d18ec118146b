/*
 * Runs the worker's doWork and completes its future with the result, or with any Throwable it
 * throws.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.work

import androidx.work.CoroutineWorker

internal suspend fun runDoWork(worker: CoroutineWorker) {
    try {
        val result = worker.doWork()
        worker.future.set(result)
    } catch (t: Throwable) {
        worker.future.setException(t)
    }
}
