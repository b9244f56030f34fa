package app.calvalix.timebooklogin

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.SystemClock

/**
 * The app's last word on an uncaught exception: the crash goes to the file log, then to the
 * handler installed after Crashlytics (which records it), then the launcher activity is scheduled
 * to start again in a second, so the kiosk comes back by itself, and finally the system's own
 * handler ends the process.
 */
class ExceptionHandler(
    private val defaultHandler: Thread.UncaughtExceptionHandler?,
    private val fabricExceptionHandler: Thread.UncaughtExceptionHandler?,
    private val context: Context
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Each step has its own try, so a failure in logging, reporting or scheduling never stops
        // the later steps, above all the hand-over to defaultHandler.
        try {
            log.e("UNCAUGHT_EXCEPTION", "thread ${thread.name}: ${throwable.str()}")
        } catch (_: Throwable) {
        }

        // When both are the same handler, calling it here would run it twice, because the last
        // step calls defaultHandler too.
        if (fabricExceptionHandler !== defaultHandler) {
            try {
                fabricExceptionHandler?.uncaughtException(thread, throwable)
            } catch (_: Throwable) {
            }
        }

        try {
            scheduleRestart()
        } catch (_: Throwable) {
        }

        defaultHandler?.uncaughtException(thread, throwable)
    }

    private fun scheduleRestart() {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        val pending = PendingIntent.getActivity(
            context, RESTART_REQUEST_CODE, launch,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME does not wake a sleeping device, so the restart waits until the device
        // is awake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + RESTART_DELAY_MS, pending)
    }

    companion object {
        private const val RESTART_REQUEST_CODE = 0x5e7
        private const val RESTART_DELAY_MS = 1000L
    }
}
