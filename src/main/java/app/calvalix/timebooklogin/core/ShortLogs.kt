/*
 * Keeps two timestamped text logs in memory, each backed by a file in the app's private files
 * directory. On first use, each StringBuffer is filled from its file. Every addition appends a
 * "\nMM_dd__HH_mm_ss => message" line and trims the oldest line once a line limit is passed. It
 * then overwrites the file with the whole buffer, so the file matches the buffer. The general log
 * skips a message equal to the previous one, while the identification log can be cleared and sent
 * with a problem report.
 */
package app.calvalix.timebooklogin.core

import android.content.Context
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import java.io.File
import java.io.FileWriter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.format.DateTimeFormat

object ShortLogs {
    private val  datePattern = DateTimeFormat.forPattern("MM_dd__HH_mm_ss")

    /**
     * A failed read, such as on a missing file, starts the buffer empty.
     */
    private val sb by lazy{
        val text = try{file.readText()}catch (e: Exception){""}
        StringBuffer(text)
    }

    internal val identificationLog by lazy{
        val text = try{identificationLogFile.readText()}catch (e: Exception){""}
        StringBuffer(text)
    }

    internal val file by lazy {
        ApplicationMain.applicationContext()!!.generateFile("logs_supa")
    }
    internal val identificationLogFile by lazy {
        ApplicationMain.applicationContext()!!.generateFile("logs_supa2")
    }

    var lastLog = ""
    val logs: String
        get() = sb.toString()

    fun add(log: String) {
        // Only back-to-back repeats are dropped; a message logged earlier but not last is written
        // again.
        if (lastLog == log) return
        lastLog = log

        val date = datePattern.print(TimeProvider.unixTimestampFull)
        sb.append("\n${date} => $log")

        // Each line is preceded by "\n", so split yields a leading empty segment: "\nA\nB" counts
        // 3. Only one cut is made per call, and when the buffer starts with "\n" that cut removes
        // just the newline.
        if (sb.toString().split("\n").size > ApplicationSettings.shortLogLines) {
            sb.delete(0, sb.indexOf("\n") + 1)
        }

        // append is false, so the file is rewritten with the full buffer.
        log(sb.toString(), false)
    }

    internal fun Context.generateFile(name:String): File {
        var file: File? = null

        val root = filesDir
        var dirExists = true

        if (!root.exists()) dirExists = root.mkdirs()
        // If mkdirs fails, file stays null and the !! below throws.
        if (dirExists) file = File(root, name)
        return file!!
    }
    private fun log(message: String, append: Boolean) {
        try {
            FileWriter(file, if(file.exists() && append) true else false).use { fw -> //the true will append the new data
                fw.append(message)
                fw.flush()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun writeIdentificationLog(message: String, append: Boolean) {
        try {
            FileWriter(identificationLogFile, if(identificationLogFile.exists() && append) true else false).use { fw -> //the true will append the new data
                fw.append(message)
                fw.flush()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun clearIdentificationLog(){
        try{
            identificationLog.setLength(0)
            // Opening a FileWriter without append truncates identificationLogFile to zero length.
            val pw = FileWriter(identificationLogFile)
            pw.close()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    fun addToIdentificationLog(log: String) {

        val date = datePattern.print(TimeProvider.unixTimestampFull)
        identificationLog.append("\n${date} => $log")

        // Same trimming as in add, but with a fixed cap of 5000 split segments.
        if (identificationLog.toString().split("\n").size > 5000) {
            identificationLog.delete(0, identificationLog.indexOf("\n") + 1)
        }

        writeIdentificationLog(identificationLog.toString(), false)
    }
    fun onProblem(problem: String, image: String) {
        GlobalScope.launch {
            // This sends identificationLog as it is when the coroutine runs, not when onProblem was called.
            Supabase.sendProblem(problem, image, identificationLog.toString())
        }
    }
}
