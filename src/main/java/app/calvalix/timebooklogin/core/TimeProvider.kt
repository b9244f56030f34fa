package app.calvalix.timebooklogin.core

import android.content.Context
import android.os.SystemClock
import app.calvalix.timebooklogin.log
import io.tempo.Tempo

/**
 * The app's trusted clock. Tempo's time (SNTP or GPS, once one of its sources has answered) comes
 * first; otherwise the last server time given to syncWithServer, carried forward on the monotonic
 * clock so later changes of the device clock do not move it; otherwise the device clock (SYSTEM),
 * which is not trusted: marks are refused while the source is SYSTEM.
 */
object TimeProvider {

    enum class TimeSource { TEMPO, SERVER, SYSTEM }

    /** Server time minus SystemClock.elapsedRealtime(), or null until a server time is known. */
    @Volatile
    private var serverOffset: Long? = null

    fun initialize(context: Context) {
        log.d("TimeProvider", "initialized, source ${getCurrentSource()}, time ${getUnixTimestampFull()}")
    }

    /** serverTimeMs: the server's unix time in milliseconds. */
    fun syncWithServer(serverTimeMs: Long) {
        // Zero or negative times are ignored and the previous offset stays.
        if (serverTimeMs <= 0) return
        // Server 1,700,000,000,000 at elapsedRealtime 50,000 gives offset 1,699,999,950,000, so 10
        // s later the time reads 1,700,000,010,000.
        serverOffset = serverTimeMs - SystemClock.elapsedRealtime()
    }

    private fun tempoNow(): Long? = try {
        // No Tempo time, or an exception, falls through to the next source.
        Tempo.now()
    } catch (e: Exception) {
        null
    }

    fun getCurrentSource(): TimeSource = when {
        tempoNow() != null -> TimeSource.TEMPO
        serverOffset != null -> TimeSource.SERVER
        else -> TimeSource.SYSTEM
    }

    /** Milliseconds since the epoch. */
    fun getUnixTimestampFull(): Long =
        tempoNow() ?: serverOffset?.let { SystemClock.elapsedRealtime() + it } ?: System.currentTimeMillis()

    /** Seconds since the epoch. */
    fun getUnixTimestamp(): Long = getUnixTimestampFull() / 1000

    /**
     * JvmName keeps this getter from clashing on the JVM with the function getUnixTimestampFull().
     */
    val unixTimestampFull: Long
        @JvmName("unixTimestampFullValue") get() = getUnixTimestampFull()
}
