/*
 * Backs the account screen with bindable login, sync progress, last-sync text and a sync-running
 * flag that a data-binding layout can observe. onResume loads the stored login and subscribes to
 * three LiveData streams of the database update manager, using the view as lifecycle owner, so the
 * view must implement LifecycleOwner and must still be set when onResume runs. Sync and delete
 * clicks start the manager's work in a common coroutine scope and are ignored while the manager
 * reports a sync running.
 */
package app.calvalix.timebooklogin.presenter

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.lifecycle.LifecycleOwner

import app.calvalix.timebooklogin.BR
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager
import app.calvalix.timebooklogin.view.interfaces.ICalvalixAccountView

import kotlinx.coroutines.launch

class CalvalixAccountPresenter(
    private val databaseUpdateManager: IDatabaseUpdateManager,
    private var calvalixAccountView: ICalvalixAccountView?
) : BaseObservable() {

    fun onResume() {
        login = ApplicationSettings.calvalixAccountLogin

        databaseUpdateManager.progress.observe(calvalixAccountView as LifecycleOwner, androidx.lifecycle.Observer {
            // A null emission shows as 0 rather than leaving the previous value.
            progress = it ?: 0
        })

        databaseUpdateManager.progressInfo.observe(calvalixAccountView as LifecycleOwner, androidx.lifecycle.Observer {
            lastSyncTime = it ?: ""
        })

        databaseUpdateManager.syncInProgress.observe(calvalixAccountView as LifecycleOwner, androidx.lifecycle.Observer {
            // Progress is only shown for sync type 0
            syncInProgress = (it ?: false) and (ApplicationSettings.syncType == 0)
        })
    }

    fun onDestroy() {
        calvalixAccountView = null
    }

    fun onClickLogout() {
        calvalixAccountView?.onLoguot()
    }

    fun onClickSync() {
        // The guard reads the manager's own value, not the local flag, so with syncType 1 a
        // running sync still blocks a second one even though syncInProgress shows false.
        if (databaseUpdateManager.syncInProgress.value == true) {
            return
        }

        // Set before launching so progress shows at once; the syncInProgress observer later
        // overwrites it with the manager's value.
        syncInProgress = (ApplicationSettings.syncType == 0) and true

        CommonWorkCoroutineScope.instance().launch {
            databaseUpdateManager.updateLocalDataBase()
        }
    }

    /**
     * Only clears local data and marks; onClickLogout does not call this and only notifies the
     * view.
     */
    fun logout() {
        databaseUpdateManager.removeLocalDataBase()
        databaseUpdateManager.removeMarks()
    }

    fun onClickDelete() {
        if (databaseUpdateManager.syncInProgress.value == true) {
            return
        }

        syncInProgress = (ApplicationSettings.syncType == 0) and true

        CommonWorkCoroutineScope.instance().launch {
            databaseUpdateManager.removeLocalDataBase()
            // Cleared after removal and before the update starts, so updateLocalDataBase reads it
            // as false.
            ApplicationSettings.loadedFullSync = false
            databaseUpdateManager.updateLocalDataBase()
        }
    }

    @Bindable
    var progress: Int = 0
        set(value) {
            // Each assignment notifies binding, even when the value is unchanged.
            field = value
            notifyPropertyChanged(BR.progress)
        }

    @Bindable
    var syncInProgress: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.syncInProgress)
        }

    @Bindable
    var login: String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.login)
        }

    @Bindable
    var lastSyncTime: String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.lastSyncTime)
        }
}
