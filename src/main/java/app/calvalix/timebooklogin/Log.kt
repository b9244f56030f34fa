package app.calvalix.timebooklogin

import java.io.PrintWriter
import java.io.StringWriter

/**
 * Returns the full stack trace, including causes, as one string rather than printing it.
 */
fun Throwable.str(): String {
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    this.printStackTrace(pw)
    return sw.toString()
}


/**
 * Event names for Firebase Analytics; a changed value makes the event appear under a new name.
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
