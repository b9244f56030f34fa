/*
 * It inflates its layout in onCreateView and swaps child fragments, so it runs as a fragment, and
 * it also shows the main activity's action bar. Tab changes replace the single child in the
 * settings container. The countdown runs from onResume to onPause. The countdown and the exit item
 * both leave through logout, which clears the settings-login flag and presses back on the host
 * activity.
 */
package app.calvalix.timebooklogin.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.view.fragments.DeviceSettingsFragment
import app.calvalix.timebooklogin.view.fragments.SettingsFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The settings screen: the app settings and the lock device settings on two tabs. It closes
 * itself after TIMEOUT without a touch, unless entered in service mode.
 */
class ActivityAdminPanel : BaseActivity() {

    companion object {
        /**
         * 5 × 60 × 1000 = 300000 ms, which is five minutes without a touch before logout runs.
         */
        private const val TIMEOUT = 5 * 60 * 1000L

        /**
         * Arguments are set only when a bundle is given.
         */
        fun newInstance(args: Bundle? = null): ActivityAdminPanel {
            val fragment = ActivityAdminPanel()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    private var mTimeoutTask: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ApplicationMain.appComponent()?.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_admin_panel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Настройки"
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp)
        toolbar.setNavigationOnClickListener {
            // Back leads to the service menu only when both the stored account login and password
            // are non-empty; if either is empty, it leads to the account login view.
            if (ApplicationSettings.calvalixAccountPassword != "" && ApplicationSettings.calvalixAccountLogin != "") {
                viewNavigator.navigateToServiceMenu()
            } else {
                viewNavigator.navigateToCalvalixLoginView()
            }
        }
        toolbar.inflateMenu(R.menu.exit)
        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.exit) {
                logout()
                true
            } else {
                false
            }
        }
        // Each call is skipped when there is no main activity or action bar.
        ApplicationMain.mainActivity()?.supportActionBar?.show()
        ApplicationMain.mainActivity()?.supportActionBar?.title = "Настройки"
        ApplicationMain.mainActivity()?.supportActionBar?.setDisplayShowHomeEnabled(true)
        ApplicationMain.mainActivity()?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val tabs = view.findViewById<TabLayout>(R.id.tabs)
        tabs.addTab(tabs.newTab().setText("Приложение"))
        tabs.addTab(tabs.newTab().setText("Устройство"))
        // The listener is added after both tabs, so it is not called when the first added tab is
        // selected automatically; the first page comes from the show call below.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                show(if (tab.position == 0) SettingsFragment() else DeviceSettingsFragment())
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // After recreation the child fragment manager restores the shown settings itself.
        if (savedInstanceState == null) {
            show(SettingsFragment())
        }
    }

    private fun show(fragment: Fragment) {
        // commit is asynchronous, so the new child appears once pending transactions run.
        childFragmentManager.beginTransaction().replace(R.id.settings_container, fragment).commit()
    }

    override fun onResume() {
        super.onResume()
        // onPause cancels the countdown, so time spent away from the screen does not count.
        startTimer()
    }

    override fun onPause() {
        super.onPause()
        mTimeoutTask?.cancel()
    }

    private fun startTimer() {
        // Entered from the service menu in service mode: no automatic exit.
        if (ApplicationSettings.isServiceLogin) return
        // The job is kept so that onPause and restartAutoCloseTimer can cancel it; if it is not
        // cancelled, logout runs after the delay.
        mTimeoutTask = CommonWorkCoroutineScope.instance().launch {
            delay(TIMEOUT)
            logout()
        }
    }

    /** Called on every touch: the countdown starts again from the full TIMEOUT. */
    fun restartAutoCloseTimer() {
        // Cancelling first stops the old countdown from still firing logout.
        mTimeoutTask?.cancel()
        startTimer()
    }

    private fun logout() {
        // The flag is cleared before the host activity's back handling closes the screen.
        ApplicationSettings.isSettingsLogin = false
        requireActivity().onBackPressed()
    }
}
