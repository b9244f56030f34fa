/*
 * Process-wide flag that SyncServerIntentService raises while an instance exists.
 */
package app.calvalix.timebooklogin.platform.services

object MyServiceManager {
    var isSyncServiceRunning: Boolean = false
}
