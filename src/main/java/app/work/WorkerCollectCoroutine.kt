/*
 * Suspending helper for a Holder and worker that always throws IllegalStateException.
 */
package app.work

import androidx.work.CoroutineWorker

internal suspend fun workerCollect(
    flow: Holder,
    worker: CoroutineWorker
) {
    // The worker provides no foreground info.
    throw IllegalStateException("Not implemented")
}
