// Stands in for Tempo (io.tempo.Tempo, library not served): asks its time sources in the
// background and keeps the best answer (highest priority) ticking on the monotonic clock.
package io.tempo

import android.app.Application
import android.os.SystemClock
import android.util.Log
import io.tempo.schedulers.WorkManagerScheduler

object Tempo {
    private const val TAG = "Tempo"

    private var sources: List<TimeSource> = emptyList()

    // the chosen source's time and the monotonic clock when it was taken
    @Volatile private var synced: LongArray? = null

    fun initialize(application: Application, timeSources: List<TimeSource>, scheduler: WorkManagerScheduler) {
        sources = timeSources
        Thread({ sync() }, "Tempo sync").apply { isDaemon = true }.start()
        scheduler.schedule { sync() }
    }

    /** The current unix time in milliseconds from the time sources, or null before one answered. */
    fun now(): Long? {
        val s = synced ?: return null
        return s[0] + (SystemClock.elapsedRealtime() - s[1])
    }

    /** Asks every source (blocking, so never on the main thread) and keeps the best answer. */
    @Synchronized
    internal fun sync() {
        var best: TimeSource? = null
        var bestAnswer: LongArray? = null
        for (source in sources) {
            try {
                val time = source.requestTime()
                val answer = longArrayOf(time, SystemClock.elapsedRealtime())
                if (best == null || source.priority > best.priority) {
                    best = source
                    bestAnswer = answer
                }
            } catch (e: Exception) {
                Log.w(TAG, "${source.javaClass.simpleName}: $e")
            }
        }
        if (bestAnswer != null) synced = bestAnswer
    }
}
