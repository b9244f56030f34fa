/*
 * Per intent, periodically refreshes remote settings, sends stored marks to the server unless
 * marks are blocked, and then clears the update manager's syncing flag. Its run counter sits in
 * the companion object and so outlives service instances within the process.
 */
package app.calvalix.timebooklogin.platform.services

import android.app.IntentService
import android.content.Intent
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.config.FirebaseRemoteSettingsClient
import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager
import app.calvalix.timebooklogin.infrastructure.api.login.interfaces.IServerApiClient
import app.calvalix.timebooklogin.infrastructure.utils.LocationManager
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository
import javax.inject.Inject

class TrackIntentService : IntentService(ACTION_SYNC_TRACK) {
    @Inject lateinit var dataBaseUpdateManager: IDatabaseUpdateManager
    @Inject lateinit var serverApiClient: IServerApiClient
    @Inject lateinit var markRepository: IMarkRepository
    @Inject lateinit var locationManager: LocationManager
    @Inject lateinit var firebaseRemoteSettingsClient: FirebaseRemoteSettingsClient

   init{
       ApplicationMain.appComponent()?.inject(this)
   }

    override fun onHandleIntent(intent: Intent?) {
        // перечитывание удалённых настроек каждый 100-й запуск сервиса
        if (counter++ % 100 == 0)
            firebaseRemoteSettingsClient.fetchAndPropagate()

        // When counter reaches 10001 it restarts at 0, so the run after a fetch at 10000 fetches
        // again.
        if (counter > 10000)
            counter = 0

        if (!ApplicationSettings.isBlockMarks) {
            // отправляем накопленные отметки на сервер
            try {
                dataBaseUpdateManager.submitExistedMarks()
            } catch (e: Exception) {
                log.e(LOG_TAG, e)
            }
        }

        // Cleared on every run, even when marks are blocked or submission failed.
        dataBaseUpdateManager.currenlySyncing = false
    }

    companion object {
        private const val LOG_TAG = "ACTION_SYNC_TRACK"
        const val ACTION_SYNC_TRACK = "app.calvalix.timebooklogin.ACTION_SYNC_TRACK"
        private var counter = 0
    }
}
