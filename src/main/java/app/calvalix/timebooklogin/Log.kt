/*
 * Routes app logging to three sinks: the Lo9 file logger through the debug, info and error
 * helpers, AndroidRemoteDebugger through the tagged d, i and e variants, and Firebase Analytics
 * through the logEvent helpers with the event-name constants declared here. The tagged variants
 * write "tag: message" to the file log and pass tag and message separately to the remote debugger.
 * Analytics calls go through ApplicationMain.analytics(), so they do nothing until
 * ApplicationMain.onCreate has created the Analytics instance, and the file logger is started from
 * onCreate through startLoggingToFile.
 */
package app.calvalix.timebooklogin

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.dalrilin.lo9.Lo9
import com.dalrilin.lo9.deleteLogsFile
import com.dalrilin.lo9.getLogsFile
import com.dalrilin.lo9.logDebug
import com.dalrilin.lo9.logError
import com.dalrilin.lo9.logInfo
import com.dalrilin.lo9.openLogsFile
import com.dalrilin.lo9.shareLogsFile
import zerobranch.androidremotedebugger.AndroidRemoteDebugger
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Prints the full stack trace, including causes, into a string so it can be sent to text-only log
 * sinks.
 */
fun Throwable.str(): String {
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    this.printStackTrace(pw)
    return sw.toString()
}


/**
 * Event names passed to the logEvent helpers below.
 */
const val EVENT_CLICK_START_WORK = "click_start_work"
const val EVENT_CLICK_ADMIN = "click_admin"
const val EVENT_CLICK_MODERATE = "click_moderate"
const val EVENT_CLICK_HELP = "click_help"
const val EVENT_CLICK_END_WORK = "click_end_work"
const val EVENT_CHANGE_AVATAR = "change_avatar"
const val START_FACE_SEARCH = "start_face_search"
const val EVENT_BAD_FACE_CONDITION = "bad_face_condition"
const val EVENT_FIND_FACE = "find_face"
const val EVENT_NOT_FOUND_FACE = "not_find_face"
const val EVENT_MATCH = "matcher"
const val EVENT_MATCH_COUNT = "matcher_count"
const val EVENT_CLICK_SEND_LOGS = "click_send_logs"

class log {

    companion object {
        /**
         * A null name is a no-op that returns null; otherwise the event is logged with an empty
         * Bundle.
         */
        fun logEvent(name: String?) =
            name?.let {ApplicationMain.analytics()?.logEvent(it, Bundle())}

        /**
         * Each typed variant attaches exactly one parameter, using the pair's first element as key
         * and its second as value.
         */
        fun logEventFloat(name: String?, pairParam: Pair<String, Float>) =
            name?.let {ApplicationMain.analytics()?.logEvent(it, Bundle().apply {
                putFloat(pairParam.first, pairParam.second)
            })}

        fun logEventInt(name: String?, pairParam: Pair<String, Int>) =
            name?.let {ApplicationMain.analytics()?.logEvent(it, Bundle().apply {
                putInt(pairParam.first, pairParam.second)
            })}

        fun logEventString(name: String?, pairParam: Pair<String, String>) =
            name?.let {ApplicationMain.analytics()?.logEvent(it, Bundle().apply {
                putString(pairParam.first, pairParam.second)
            })}

        /**
         * Null input is skipped, and the call returns null instead of logging.
         */
        fun debug(message: String?) = message?.let { logDebug(it)}
        fun debug(throwable: Throwable?) = throwable?.let { logDebug(it) }
        fun info(message: String?) = message?.let { logInfo(it) }
        fun info(throwable: Throwable?) = throwable?.let { logInfo(it) }

        /**
         * String interpolation writes a null tag or message as the text null, so d("X", null) logs
         * "X: null"; the tagged forms therefore always log.
         */
        fun d(tag: String?, message: String?) {
            debug("$tag: $message")
            AndroidRemoteDebugger.Log.d(tag, message)
        }

        fun d(tag: String?, throwable: Throwable?) {
            // The throwable is rendered with str() so the full stack trace reaches both sinks; a
            // null throwable becomes "tag: null".
            debug("$tag: ${throwable?.let { it.str() }}")
            AndroidRemoteDebugger.Log.d(tag, throwable?.let { it.str() })
        }

        fun i(tag: String?, message: String?) {
            info("$tag: $message")
            AndroidRemoteDebugger.Log.i(tag, message)
        }

        fun i(tag: String?, throwable: Throwable?) {
            info("$tag: ${throwable?.let { it.str() }}")
            AndroidRemoteDebugger.Log.i(tag, throwable?.let { it.str() })
        }

        fun error(message: String?): Unit? {
            return message?.let { logError(it) }
        }

        fun error(throwable: Throwable?): Unit? {
            return throwable?.let { logError(it) }
        }

        fun e(tag: String?, message: String?) {
            error("$tag: $message")
            AndroidRemoteDebugger.Log.e(tag, message)
        }

        fun e(tag: String?, throwable: Throwable?) {
            error("$tag: ${throwable?.let { it.str() }}")
            AndroidRemoteDebugger.Log.e(tag, throwable?.let { it.str() })
        }

        fun startLoggingToFile(context: Context, maxFileInMb: Int, renewLogs: Boolean) {
            // Passes the application context rather than the caller's context, with the size limit
            // and flag unchanged.
            Lo9.startWithFileLogger(context.applicationContext, maxFileInMb, renewLogs)
        }

        fun shareLogFile(activity: Activity, emailAddress: String) = shareLogsFile(activity, emailAddress)

        fun deleteLogFile(context: Context) = deleteLogsFile(context)
        fun getLogFile(context: Context): Uri = getLogsFile(context)
        fun openLogFile(context: Context) = openLogsFile(context)
    }
}
