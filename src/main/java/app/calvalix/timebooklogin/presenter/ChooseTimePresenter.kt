/*
 * Drives the screen where a user picks a start or end time mark. Every bindable property stores
 * its value and then calls notifyPropertyChanged with its BR id, so the bound layout refreshes.
 * The constructor runs checkNeedToShow, which may send the view straight to the start check.
 * onResume takes its flags from ApplicationSettings and observes the database update manager's
 * LiveData, using the view as the LifecycleOwner, so the view must be present and must implement
 * LifecycleOwner at that point. onPause drops the view, and after that every view call in the
 * click handlers is skipped by its safe call.
 */
package app.calvalix.timebooklogin.presenter

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import app.calvalix.timebooklogin.BR
import app.calvalix.timebooklogin.core.ShortLogs
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager
import app.calvalix.timebooklogin.infrastructure.utils.LocationManager
import app.calvalix.timebooklogin.view.interfaces.IChooseTimeView

class ChooseTimePresenter(
        private var mChooseTimeView: IChooseTimeView?,
        private val mLocationManager: LocationManager,
        private val databaseUpdateManager: IDatabaseUpdateManager
) : BaseObservable() {

    /**
     * Only this presenter can change the properties that have private setters; progress,
     * syncInProgress and lastSyncTime have public setters and are also fed by the observers in
     * onResume.
     */
    @get:Bindable
    var bluetoothIndicatorVisible: Boolean = false
        private set(value) {
            field = value
            notifyPropertyChanged(BR.bluetoothIndicatorVisible)
        }

    @get:Bindable
    var endSessionButtonVisible: Boolean = false
        private set(value) {
            field = value
            notifyPropertyChanged(BR.endSessionButtonVisible)
        }

    @get:Bindable
    var instructionVisible: Boolean = false
        private set(value) {
            field = value
            notifyPropertyChanged(BR.instructionVisible)
        }

    @get:Bindable
    var progress: Int = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.progress)
        }

    @get:Bindable
    var startSessionButtonVisible: Boolean = false
        private set(value) {
            field = value
            notifyPropertyChanged(BR.startSessionButtonVisible)
        }

    @get:Bindable
    var syncInProgress: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.syncInProgress)
        }

    /**
     * It starts as true and is only replaced by the setting value on the first onResume.
     */
    @get:Bindable
    var adminButtonVisible: Boolean = true
        private set(value) {
            field = value
            notifyPropertyChanged(BR.adminButtonVisible)
        }

    @get:Bindable
    var tabletName: String = ""
        private set(value) {
            field = value
            notifyPropertyChanged(BR.tabletName)
        }

    /**
     * It is read from settings once, at construction, and onResume does not reset it, so after
     * onSendLogs hides it, it stays hidden for the life of this presenter.
     */
    @get:Bindable
    var logsButtonVisible: Boolean = ApplicationSettings.showLogsButton
        private set(value) {
            field = value
            notifyPropertyChanged(BR.logsButtonVisible)
        }

    @get:Bindable
    var lastSyncTime: String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.lastSyncTime)
        }

    /**
     * It uses the view given to the constructor, so a skip decision happens once, before any
     * onResume.
     */
    init {
        checkNeedToShow()
    }

    fun onResume() {
        updateButtonsState()
        instructionVisible = ApplicationSettings.isInstructionVisible
        adminButtonVisible = ApplicationSettings.isAdminButtonVisible
        tabletName = ApplicationSettings.calvalixAccountLogin


        // This reads the current value at once, so the flag is right before the first observer
        // callback; null becomes false. This raw read ignores isBlockCameraTillSync, while the
        // observer below applies it.
        syncInProgress = databaseUpdateManager.syncInProgress.value ?: false
        with(databaseUpdateManager) {
            // Inside with(databaseUpdateManager), a bare progress means the manager's LiveData, so
            // the qualified this is needed to set the presenter's property; null becomes 0.
            progress.observe(mChooseTimeView!! as LifecycleOwner, Observer { this@ChooseTimePresenter.progress = it ?: 0 })

            // Null progress info is shown as empty text.
            progressInfo.observe(mChooseTimeView!! as LifecycleOwner, Observer { lastSyncTime = it ?: "" })
            // With blocking on, the flag mirrors the manager's sync state. With blocking off, this
            // forces it to false and leaves control to the currentlyAddingPeople observer.
            syncInProgress.observe(mChooseTimeView!! as LifecycleOwner, Observer {
                if (ApplicationSettings.isBlockCameraTillSync)
                    this@ChooseTimePresenter.syncInProgress = it ?: false
                else this@ChooseTimePresenter.syncInProgress = false
            })

            // This only acts when blocking is off. For example, if sync emits true the flag
            // becomes false, and if adding people then emits true the flag becomes true.
            currentlyAddingPeople.observe(mChooseTimeView!! as LifecycleOwner, Observer {
                if (!ApplicationSettings.isBlockCameraTillSync) this@ChooseTimePresenter.syncInProgress = it ?: false })
        }
    }

    fun onPause() {
        mChooseTimeView = null
    }

    fun onClickStartView() {
        // While blocked, the user only sees a message: nothing is logged and there is no
        // navigation.
        if (ApplicationSettings.isBlockCameraTillSync) {
            mChooseTimeView?.showMessage("Возможность отметки заблокирована до полной синхронизации")
            return
        }

        with(ShortLogs) { add("Клик на кнопку Начать работу") }
        mChooseTimeView?.navigateToStartTimeCheckView()
    }

    fun onClickEndView() {
        // The same block applies to the end-of-work mark.
        if (ApplicationSettings.isBlockCameraTillSync) {
            mChooseTimeView?.showMessage("Возможность отметки заблокирована до полной синхронизации")
            return
        }

        with(ShortLogs) { add("Клик на кнопку Окончание работы") }

        mChooseTimeView?.navigateToEndTimeCheckView()
    }

    fun onClickAdminView() {
        with(ShortLogs) { add("Клик на кнопку админа") }

        mChooseTimeView?.navigateToAdminView()
    }

    fun onClickEmployeesListView() {
        with(ShortLogs) { add("Клик на кнопку модератора") }

        mChooseTimeView?.navigateEmployeesListView()
    }

    fun onClickHelpView() {
        with(ShortLogs) { add("Клик на кнопку помощи") }

        mChooseTimeView?.navigateToHelpView()
    }

    fun onSendLogs() {
        with(ShortLogs) { add("Клик на кнопку отправки логов") }
        mChooseTimeView?.sendLogs()
        // The button is hidden even if no view is attached and nothing was sent.
        logsButtonVisible = false
    }

    fun updateBTState() {
        // Any nonzero usbDeviceType shows the indicator; zero hides it.
        bluetoothIndicatorVisible = ApplicationSettings.usbDeviceType != 0
    }

    private fun updateButtonsState() {
        // This runs before the type switch, so the indicator is refreshed for types 3 and 4 too,
        // which return without touching the session buttons.
        updateBTState()

        // 0: both buttons, 1: start only, 2: end only; other types leave them unchanged
        when (ApplicationSettings.appType) {
            0 -> {
                startSessionButtonVisible = true
                endSessionButtonVisible = true
            }
            1 -> {
                startSessionButtonVisible = true
                endSessionButtonVisible = false
            }
            2 -> {
                startSessionButtonVisible = false
                endSessionButtonVisible = true
            }
            3 -> return
            4 -> return
        }
    }

    // App types 3 and 4 skip the choice screen
    private fun checkNeedToShow() {
        // For any other type the choice screen stays visible.
        when(ApplicationSettings.appType) {
            3 -> mChooseTimeView?.skipToStartTimeCheckView()
            4 -> mChooseTimeView?.skipToStartTimeCheckView()
        }
    }
}
