package app.calvalix.timebooklogin.infrastructure

import app.calvalix.timebooklogin.model.User

/**
 * Hands the employee just recognised to the "found" screen, which then need not read it back from
 * the database; that screen clears it when it closes.
 */
object UserHolder {
    /**
     * Volatile, so a user set on one thread is seen by the thread that reads it next.
     */
    @Volatile
    var user: User? = null
}
