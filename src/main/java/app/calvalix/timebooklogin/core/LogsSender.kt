/*
 * Collects diagnostics and uploads the app's log file. dumpDbHealthLog and
 * snapshotAndClearDbHealthLog read the end of db_health.log through readTailUtf8 and pass it to
 * logChunked, which writes it in pieces; the second method then empties the file. send writes
 * device, settings, clock-offset and unsent-mark details to the log and dumps the health file. It
 * then uploads the log file on a GlobalScope coroutine and shows a toast with the outcome unless
 * silent is set.
 */
package app.calvalix.timebooklogin.core

import android.content.Context
import android.os.Build
import android.widget.Toast
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.convertRU
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.Database
import app.calvalix.timebooklogin.log
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.util.Calendar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime

class LogsSender {

    companion object {

        /**
         * Resolved against context.filesDir by both dump methods.
         */
        private const val DB_HEALTH_FILE = "db_health.log"

        /**
         * Logs at most the last maxTailBytes bytes (512 KiB by default), either joined into one
         * line or one entry per line prefixed with its index. Any Throwable is logged and
         * swallowed, so the caller never sees a failure.
         */
        fun dumpDbHealthLog(
            context: Context,
            joinToSingleLine: Boolean = false,
            maxTailBytes: Int = 512 * 1024,
            tag: String = "DbLog",
            maxChunk: Int = 3500
        ) {
            val file = File(context.filesDir, DB_HEALTH_FILE)
            if (!file.exists()) {
                log.i(tag, "db_health.log: file not found")
                return
            }

            try {
                val text = readTailUtf8(file, maxTailBytes)

                // With joining, "a\nb" becomes "a b", and logChunked may still split the result
                // into several entries.
                if (joinToSingleLine) {
                    logChunked(tag, text.lineSequence().joinToString(" "), maxChunk)
                } else {
                    text.lineSequence().forEachIndexed { i, line ->
                        logChunked(tag, "$i: $line", maxChunk)
                    }
                }
            } catch (t: Throwable) {
                log.i(tag, "dump failed: ${t.javaClass.simpleName}: ${t.message}")
            }
        }

        /**
         * Same output as dumpDbHealthLog with a 64 KiB default tail, then truncates the whole
         * file, so lines older than the tail are dropped unlogged. Truncation runs only after
         * reading and logging succeed, because an exception jumps straight to the catch.
         */
        fun snapshotAndClearDbHealthLog(
            context: Context,
            joinToSingleLine: Boolean = false,
            maxTailBytes: Int = 64 * 1024,
            tag: String = "DbLog",
            maxChunk: Int = 3500
        ) {
            val file = File(context.filesDir, DB_HEALTH_FILE)
            if (!file.exists()) {
                log.i(tag, "db_health.log: file not found")
                return
            }

            try {
                // 1) читаем “последние maxTailBytes”
                val text = readTailUtf8(file, maxTailBytes)

                // 2) печатаем
                if (joinToSingleLine) {
                    logChunked(tag, text.lineSequence().joinToString(" "), maxChunk)
                } else {
                    text.lineSequence().forEachIndexed { i, line ->
                        logChunked(tag, "$i: $line", maxChunk)
                    }
                }

                // 3) чистим весь файл
                RandomAccessFile(file, "rw").use { raf ->
                    raf.setLength(0)
                }
                log.i(tag, "db_health.log: cleared")
            } catch (t: Throwable) {
                log.i(tag, "snapshot/clear failed: ${t.javaClass.simpleName}: ${t.message}")
            }
        }

        private fun readTailUtf8(file: File, maxBytes: Int): String {
            val len = file.length()
            // For a 100-byte file and maxBytes 64, start is 36 and 64 bytes are read; a file
            // shorter than maxBytes is read from byte 0.
            val start = (len - maxBytes).coerceAtLeast(0L)

            RandomAccessFile(file, "r").use { raf ->
                raf.seek(start)

                // Fits in Int because len - start never exceeds maxBytes.
                val toRead = (len - start).toInt()
                // The buffer is capped at 1,000,000 bytes; larger tails are read over several loop
                // passes.
                val buf = ByteArray(minOf(toRead, 1_000_000)) // safety

                // читаем “как можно больше” (для safety)
                val out = ByteArrayOutputStream(toRead)
                var remaining = toRead
                while (remaining > 0) {
                    val chunk = minOf(buf.size, remaining)
                    val n = raf.read(buf, 0, chunk)
                    // Stops at end of file, for example if the file shrank after its length was
                    // taken.
                    if (n <= 0) break
                    out.write(buf, 0, n)
                    remaining -= n
                }

                // The seek can land inside a multi-byte UTF-8 character; decoding turns such
                // partial bytes into replacement characters.
                return out.toString(Charsets.UTF_8.name())
            }
        }

        /**
         * Writes text in substrings of at most maxChunk characters: 8000 characters with 3500 give
         * 3500, 3500 and 1000. Empty text logs nothing, and maxChunk must be positive for the loop
         * to advance.
         */
        private fun logChunked(tag: String, text: String, maxChunk: Int) {
            var i = 0
            val n = text.length
            while (i < n) {
                val end = (i + maxChunk).coerceAtMost(n)
                log.i(tag, text.substring(i, end))
                i = end
            }
        }

        /**
         * Runs on the calling thread until the upload coroutine starts, including the database
         * reads.
         */
        fun send(silent: Boolean = false) {
            log.logEvent("click_send_logs")

            val userName = ApplicationSettings.calvalixAccountLogin
            val calendar = Calendar.getInstance()
            // Builds day_month__hour_minute without zero padding: 5 March at 09:07 gives
            // "5_3__9_7". MONTH is zero-based, hence the +1.
            val time = calendar.get(Calendar.DATE).toString() + "_" +
                    (calendar.get(Calendar.MONTH) + 1).toString() + "__" +
                    calendar.get(Calendar.HOUR_OF_DAY).toString() + "_" +
                    calendar.get(Calendar.MINUTE).toString()
            var user = userName
            // Falls back to the device id when no account login is stored.
            if (user.isEmpty()) {
                user = DeviceIdProvider.getDeviceId()
            }
            val appSettingsLogs = ApplicationSettings.toStr()
            log.d("DeviceInfo", "[Version 2.5.0(115) ANDROID ver: " +
                    Build.VERSION.RELEASE + " Model: " + Build.MANUFACTURER + "_" + Build.MODEL + "]")
            log.d("ApplicationSettings", appSettingsLogs)
            try {
                val appSettingsGson = Gson()
                val appSettingsJson = appSettingsGson.toJson(ApplicationSettings.toMap()).toString()
                log.d("ApplicationSettings2", appSettingsJson)
            } catch (e: Exception) {
                log.e("LogsSender", e)
            }
            val dtNow = DateTime.now().millis / 1000
            val tempoNow = TimeProvider.getUnixTimestamp()
            // Both values are epoch seconds; the difference is in whole minutes, truncated toward
            // zero, so 150 seconds gives 2.
            val diff = (tempoNow - dtNow) / 60
            log.d("TimeDiff", "[DateTime.now() = " + dtNow + " Tempo.now() = " +
                    tempoNow + " ## tempo - datetime = " + diff + "min]")
             val usersCount = Database.dao().getCount()
             val enterPoints =  Database.dao().getMarks()
            log.d("UsersInfo", "users = $usersCount")
            log.d("MarksInfo", "Not sent marks = " + enterPoints.size)
            for (enterPoint in enterPoints){
                // A mark with no userUid is looked up with an empty string; if no user is found,
                // the name logs as "null".
                val user1 = Database.dao().getUserByUid(enterPoint.userUid ?: "")
                var user1name = user1?.name;
                user1name = user1name?.convertRU()
                log.d("UsersInfo", "Not sent mark for $user1name $enterPoint")
            }
            log.d("TimeDiff", "[DateTime.now() = $dtNow Tempo.now() = $tempoNow ## tempo - datetime = ${diff}min]")
            // Skipped when no application context is available.
            ApplicationMain.applicationContext()?.let { dumpDbHealthLog(it) }
            log.i("DbLog", "")

            try {
                // The upload file name combines user, time, manufacturer and model with an .html
                // suffix. The surrounding try only covers starting the coroutine, so exceptions
                // thrown inside its body are not caught there.
                GlobalScope.launch {
                    val result = Supabase.uploadLogToSupabase(
                        ApplicationMain.applicationContext()!!,
                        log.getLogFile(ApplicationMain.applicationContext()!!)!!,
                        "${user}_${time}_${Build.MANUFACTURER}_${Build.MODEL}.html"
                    )
                    result.onSuccess {
                        val activity = ApplicationMain.mainActivity()
                        // Toasts are posted on the UI thread through the main activity; when there
                        // is no activity, nothing is shown even if silent is false.
                        activity?.runOnUiThread {
                            if (!silent) {
                                Toast.makeText(
                                    ApplicationMain.applicationContext(),
                                    "Информация отправлена разработчикам (2)",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                    result.onFailure {
                        val activity = ApplicationMain.mainActivity()
                        activity?.runOnUiThread {
                            if (!silent) {
                                Toast.makeText(
                                    ApplicationMain.applicationContext(),
                                    "Не удалось отправить",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                log.e("LogsSender", e)
            }
        }
    }
}
