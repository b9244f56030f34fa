/*
 * Builds a service menu screen that shows device, sync and navigation items, and closes itself
 * after five idle minutes. The screen is inflated in onCreateView and wired in onViewCreated,
 * where item visibility is decided from ApplicationSettings flags, the employee count and reboot
 * capability. A coroutine job started in onResume and cancelled in onPause calls logout after the
 * timeout. logout clears the four login flags and goes back. The timer is skipped when
 * isServiceLogin is set, and the exit menu item only appears in that mode.
 */
package app.calvalix.timebooklogin.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.LogsSender
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.Database
import com.google.android.material.button.MaterialButton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ActivityService : BaseActivity() {

    companion object {

        /**
         * 5 * 60 * 1000 = 300000 ms, so the screen logs out after five minutes.
         */
        private const val TIMEOUT = 5 * 60 * 1000L

        /**
         * Arguments are only assigned when args is non-null, so the default call leaves the
         * fragment's arguments untouched.
         */
        fun newInstance(args: Bundle? = null): ActivityService {
            val model = ActivityService()
            if (null != args) {
                model.arguments = args
            }
            return model
        }
    }

    /**
     * Holds the running auto-logout job so onPause and restartAutoCloseTimer can cancel it before
     * a new one replaces the reference.
     */
    private var mTimeoutTask: Job? = null

    override fun onResume() {
        super.onResume()
        startTimer()
        // The sync label is rebuilt on every resume, so it shows the latest sync time after
        // returning from a sub-screen. For example, a lastDataBaseSyncTime of 0 with time zone UTC
        // formats as 01.01.1970 00:00.
        val format = SimpleDateFormat("dd.MM.yyyy HH:mm")
        format.timeZone = TimeZone.getTimeZone(ApplicationSettings.timeZone)
        val syncDate = format.format(Date(ApplicationSettings.lastDataBaseSyncTime))
        // With syncEmployees off, only the last server contact time is shown. Otherwise
        // lastSuccessDataCode is added in parentheses after the date.
        if (!ApplicationSettings.syncEmployees) {
            requireView().findViewById<TextView>(R.id.sync).text = "Последняя связь с сервером $syncDate"
        } else {
            requireView().findViewById<TextView>(R.id.sync).text = "Последняя синхронизация $syncDate (${ApplicationSettings.lastSuccessDataCode})"
        }
    }

    fun startTimer() {
        // Если вошли в настройки из верхней кнопки "Настройки"
        // то авторонатсроечный выход отключить
        if (ApplicationSettings.isServiceLogin) return
        // The job waits the full TIMEOUT and then calls logout. Cancelling it during the delay
        // stops the logout.
        mTimeoutTask = CommonWorkCoroutineScope.instance().launch {
            delay(TIMEOUT)
            logout()
        }
    }

    override fun onPause() {
        super.onPause()
        mTimeoutTask?.cancel()
    }

    /**
     * Cancelling first keeps a second job from running alongside the first. The new job then
     * counts a fresh five minutes.
     */
    fun restartAutoCloseTimer() {
        mTimeoutTask?.cancel()
        startTimer()
    }

    private fun logout() {
        // All four login flags are cleared before going back, so the previous screen no longer
        // sees any login mode as active.
        ApplicationSettings.isServiceLogin = false
        ApplicationSettings.isAccountLogin = false
        ApplicationSettings.isSettingsLogin = false
        ApplicationSettings.isUsersLogin = false
        // Перейти к предыдущему Activity
        requireActivity().onBackPressed()
    }

    //
    // Разметка окна
    //

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Установить заголовок окна
        requireView().findViewById<Toolbar>(R.id.toolbar).title = "Меню"
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_left_white_24dp)
        ApplicationMain.mainActivity()?.supportActionBar?.show()
        // The toolbar's back arrow does the same thing as the system back action.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }

        ApplicationMain.mainActivity()?.supportActionBar?.title = "Меню"
        ApplicationMain.mainActivity()?.supportActionBar?.setDisplayShowHomeEnabled(true)
        ApplicationMain.mainActivity()?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Кнопка выйти только с режима сервисного входа
        if (ApplicationSettings.isServiceLogin) {
            // The exit item triggers the same logout as the timeout. In service mode that is the
            // only way to leave through the menu, because the timer is not started.
            requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.exit)
            requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
                if (R.id.exit == it.itemId) {
                    logout()
                    return@setOnMenuItemClickListener true
                } else {
                    return@setOnMenuItemClickListener false
                }
            }
        }

        // Идентификатор устройства
        requireView().findViewById<TextView>(R.id.tablet).text = ApplicationSettings.calvalixAccountLogin

        val format = SimpleDateFormat("dd.MM.yyyy HH:mm")
        format.timeZone = TimeZone.getTimeZone(ApplicationSettings.timeZone)
        val syncDate = format.format(Date(ApplicationSettings.lastDataBaseSyncTime))
        if (!ApplicationSettings.syncEmployees) {
            requireView().findViewById<TextView>(R.id.sync).text = "Последняя связь с сервером $syncDate"
        } else {
            requireView().findViewById<TextView>(R.id.sync).text = "Последняя синхронизация $syncDate (${ApplicationSettings.lastSuccessDataCode})"
        }

        // Версия ПО
        requireView().findViewById<TextView>(R.id.version).text = "Версия ПО: 2.5.0 (115)"

        // Пункт меню "Учетная запись"
        requireView().findViewById<MaterialButton>(R.id.account).setOnClickListener { viewNavigator.navigateToCalvalixAccountView(false) }

        // Пункт меню "Настройки"
        requireView().findViewById<MaterialButton>(R.id.app).setOnClickListener {
            viewNavigator.navigateToSettingsView(requireActivity(), false)
        }

        // Пункт меню "Сотрудники"
        requireView().findViewById<MaterialButton>(R.id.users).setOnClickListener {
            viewNavigator.navigateToEmployeesListView(requireActivity(), false)
        }

        // Пункт меню "Отправить логи"
        requireView().findViewById<MaterialButton>(R.id.logs).setOnClickListener {
            LogsSender.send()
            // The button is disabled after one press, so logs are sent once per view instance
            // until the view is recreated.
            requireView().findViewById<MaterialButton>(R.id.logs).isEnabled = false
        }

        // Пункт меню "Перезагрузить устройство"
        requireView().findViewById<MaterialButton>(R.id.reboot).setOnClickListener {
            ApplicationMain.mainActivity()?.tryReboot()
        }

        // The count is read once while the view is built. The employees item does not update if
        // the count changes while this screen is open.
        val employeesCount = Database.dao().getCount()

        // Не рутованые ТСД не могу перегружать устройство
        requireView().findViewById<MaterialButton>(R.id.reboot).visibility = if (ApplicationMain.mainActivity()?.canReboot() != true) View.GONE else View.VISIBLE

        // Пункт меню "Сотрудники" доступен если нет скрытия, и есть хотя бы 1 сотрудник
        requireView().findViewById<LinearLayout>(R.id.usersContainer).visibility = if (!ApplicationSettings.employeesHidden && employeesCount != 0) View.VISIBLE else View.GONE

        // Пункт меню "Настройки" доступен, если он разрешён в настройках
        requireView().findViewById<LinearLayout>(R.id.appContainer).visibility = if (ApplicationSettings.isSettingsVisible) View.VISIBLE else View.GONE

        // Пункт "Сервис" скрыт в режиме сервисного входа
        requireView().findViewById<MaterialButton>(R.id.service).visibility = if (ApplicationSettings.isServiceLogin) View.GONE else View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.service).setOnClickListener { viewNavigator.navigateToServiceToAdminView() }

        // Кнопка переключения
        requireView().findViewById<MaterialButton>(R.id.launcher).setOnClickListener {
            // The app is unlocked before the browser intent starts, so leaving for the external
            // page is not blocked.
            ApplicationMain.mainActivity()?.unlockApp();
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://apk.vendor.example/"))
            startActivity(intent)
        }
        requireView().findViewById<MaterialButton>(R.id.launcher).visibility = if (!ApplicationSettings.homeButtonVisible) View.GONE else View.VISIBLE
    }

    //
    // Инъекция зависимостей
    //
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs in onCreate, which comes before onCreateView and onViewCreated, so
        // injected members are set before the click listeners use them.
        ApplicationMain.appComponent()?.inject(this)
    }

}
