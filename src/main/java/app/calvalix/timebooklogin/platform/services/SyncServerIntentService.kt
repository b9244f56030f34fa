/*
 * Pulls server data into the local database on the IntentService worker thread, but only when both
 * stored account credentials are non-empty and neither a sync nor an identification is in
 * progress. Service creation and destruction raise and lower the shared MyServiceManager flag, so
 * it tracks the service's lifetime rather than a single update.
 */
package app.calvalix.timebooklogin.platform.services

import android.app.IntentService
import android.content.Intent
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager
import app.calvalix.timebooklogin.log
import javax.inject.Inject

class SyncServerIntentService : IntentService(ACTION_SYNC_SERVER) {
    @Inject lateinit var dataBaseUpdateManager: IDatabaseUpdateManager

   init{
       ApplicationMain.appComponent()?.inject(this)
   }

    override fun onCreate() {
        super.onCreate()
        MyServiceManager.isSyncServiceRunning = true
    }
    override fun onDestroy() {
        super.onDestroy()
        MyServiceManager.isSyncServiceRunning = false
    }

    override fun onHandleIntent(intent: Intent?) {
        if ((ApplicationSettings.calvalixAccountLogin != "") && (ApplicationSettings.calvalixAccountPassword != "") && !dataBaseUpdateManager.currenlySyncing && !ApplicationMain.isCurrentlyIdentifying()) {
            try {
                // The syncing flag is read again right before the update starts.
                if (!dataBaseUpdateManager.currenlySyncing) {
                    dataBaseUpdateManager.updateLocalDataBase(false)
                    log.d(LOG_TAG, "SyncServerIntentService dataBaseUpdateManager.updateLocalDataBase")
                }
            } catch (e: Exception) {
                log.e(LOG_TAG, e)
            }
        }
    }

    companion object
    {
        const val ACTION_SYNC_SERVER = "app.calvalix.timebooklogin.ACTION_SYNC_SERVER"
        private const val LOG_TAG = "ACTION_SYNC_SERVER"
    }
}
