// Stands in for Tempo's io.tempo.schedulers.WorkManagerScheduler (library not served; no WorkManager
// here): runs Tempo's re-sync every periodicIntervalMinutes on a background thread.
package io.tempo.schedulers

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class WorkManagerScheduler(private val periodicIntervalMinutes: Long) {
    internal fun schedule(sync: () -> Unit) {
        // Unlike WorkManager, this dies with the process.
        Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "Tempo scheduler").apply { isDaemon = true } }
            .scheduleWithFixedDelay({ sync() }, periodicIntervalMinutes, periodicIntervalMinutes, TimeUnit.MINUTES)
    }
}
