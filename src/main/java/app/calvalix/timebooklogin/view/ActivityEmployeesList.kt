/*
 * Employee-list screen that titles its toolbar with the number of users in the database and logs
 * the user out after five minutes of inactivity. The inactivity timer runs as a coroutine started
 * in onResume and cancelled in onPause. restartAutoCloseTimer cancels it and starts it again.
 * Logging out, from the timer or the exit menu item, clears the login flag and sends a back press
 * to the host activity.
 */
package app.calvalix.timebooklogin.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.Database

import androidx.appcompat.widget.Toolbar
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ActivityEmployeesList: BaseActivity() {

    /**
     * Pending auto-logout job. It stays null until the first startTimer call, and each start
     * overwrites the reference.
     */
    private var mTimeoutTask: Job? = null

    override fun onResume() {
        super.onResume()
        startTimer()
    }

    // Logs out automatically once TIMEOUT has passed without a restart
    fun startTimer() {
        mTimeoutTask = CommonWorkCoroutineScope.instance().launch() {
            delay(TIMEOUT)
            logout()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing cancels the countdown, so it does not carry over. The next onResume begins a
        // fresh full TIMEOUT.
        mTimeoutTask?.cancel()
    }

    fun restartAutoCloseTimer() {
        mTimeoutTask?.cancel()
        startTimer()
    }
    
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.activity_employes_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The count is read once, when the view is created, so the title does not change if users
        // are added later.
        val userCount = Database.dao().getUsers().size
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle("Сотрудники ($userCount)")
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp)
        toolbar.inflateMenu(R.menu.exit)
        toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.exit) {
                logout()
                true
            } else {
                false
            }
        }
        ApplicationMain.mainActivity()?.supportActionBar?.run{
            show()
        }
        toolbar.setNavigationOnClickListener {
            viewNavigator.navigateToServiceMenu()
        }

        // The action bar gets the plain title without the count, unlike the toolbar.
        ApplicationMain.mainActivity()?.supportActionBar?.title = "Сотрудники"
        ApplicationMain.mainActivity()?.supportActionBar?.setDisplayShowHomeEnabled(true)
        ApplicationMain.mainActivity()?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun logout() {
        ApplicationSettings.isUsersLogin = false;
        requireActivity().onBackPressed()
    }


    companion object {

        /**
         * 5 × 60 × 1000 = 300000 ms, which is five minutes.
         */
        private const val TIMEOUT = 5*60*1000L

        fun newInstance(args: Bundle? = null): ActivityEmployeesList {
            val fragment = ActivityEmployeesList()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If appComponent() returns null, injection is skipped without error.
        ApplicationMain.appComponent()?.inject(this)
    }

}
