/*
 * Shows the login entry screen and hands login work to a CalvalixEnterPresenter built on the
 * injected server client. The client is injected in onCreate, so it must be set before
 * onCreateView builds the presenter and binds it into the inflated layout. Once the view exists,
 * the screen hides the toolbars, shows a version label, and wires the admin button and the logo
 * taps. While the screen is resumed, a coroutine checks connectivity once a second: it logs each
 * change of state and updates the connectivity icon, and it is cancelled on pause. The presenter
 * reports back through onEnter, which navigates on, and onFail, which shows a dialog or a toast.
 */
package app.calvalix.timebooklogin.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil

import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.common.ConnectionChecker
import app.calvalix.timebooklogin.core.LogsSender
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.databinding.ActivityCalvalixEnterBinding
import app.calvalix.timebooklogin.infrastructure.api.login.interfaces.IServerApiClient
import app.calvalix.timebooklogin.isNetworkAvailable
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.presenter.CalvalixEnterPresenter
import app.calvalix.timebooklogin.view.interfaces.ICalvalixEnterView

import com.calvalix.componentslibrary.dialogs.DialogShower

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import zerobranch.androidremotedebugger.AndroidRemoteDebugger

class ActivityCalvalixEnter : BaseActivity(), ICalvalixEnterView {

    /**
     * Set by inject in onCreate; if appComponent() returns null the field stays unset, and reading
     * it in onCreateView throws.
     */
    @Inject
    lateinit var serverApiClient: IServerApiClient

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The presenter is created here and bound as the layout's presenter variable, and onResume
        // and onDestroy rely on it already existing.
        mPresenter = CalvalixEnterPresenter(this, serverApiClient)

        return DataBindingUtil.inflate<ActivityCalvalixEnterBinding>(
            inflater,
            R.layout.activity_calvalix_enter, container, false
        )
            .apply { presenter = mPresenter }
            .root
    }

    /**
     * Holds the polling loop started in onResume; onPause cancels and clears it, so each resume
     * runs one loop.
     */
    private var internetConnectionTask: Job? = null

    /**
     * Starts at -1, outside the codes 0 to 3, so the first pass always differs and logs the
     * starting state.
     */
    private var internetConnection = -1

    /**
     * Never reset, so the logo action fires on the 10th, 20th, 30th tap and so on.
     */
    private var logoCounter = 0
    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ApplicationMain.mainActivity()?.supportActionBar?.hide()

        requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.version).text =
            "Версия ПО: 2.5.0 (115)"

        requireView().findViewById<ImageView>(R.id.open_admin_view_button).setOnClickListener {
            viewNavigator.navigateToSettingsView(requireActivity(), false)
            log.logEvent("click_admin")
        }

        // Every tenth tap on the logo sends the logs, and with a settings or service login starts the
        // remote debugger, which serves the app's log over the network
        requireView().findViewById<ImageView>(R.id.imageView2).setOnClickListener {
            logoCounter++
            if (logoCounter % 10 == 0) {
                if (ApplicationSettings.isSettingsLogin || ApplicationSettings.isServiceLogin) AndroidRemoteDebugger.init(requireActivity())

                LogsSender.send()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val applicationComponent = ApplicationMain.appComponent()
        applicationComponent?.inject(this)
    }


    private lateinit var mPresenter: CalvalixEnterPresenter

    override fun onResume() {
        super.onResume()
        mPresenter.onResume()

        launchInternetCheck()
    }

    private fun launchInternetCheck() {
        internetConnectionTask = app.calvalix.timebooklogin.common.CommonWorkCoroutineScope.instance().launch {
            while (true) {
                val currentWifi: Boolean = requireActivity().isNetworkAvailable

                val haveInternet: Boolean = ConnectionChecker.haveInternetConnection()

                // True only when both checks pass; for example, no network with haveInternet true
                // gives false.
                val currentInternet: Boolean = when (currentWifi) {
                    true -> haveInternet
                    else -> false
                }

                // bit 1: network available, bit 0: internet reachable
                val internetConnectionLocal =
                    ((if (currentWifi) 1 else 0) shl 1) or
                            (if (haveInternet) 1 else 0)

                // Only a change of state is written to the short log, not every one-second pass.
                if (internetConnection != internetConnectionLocal) {
                    internetConnection = internetConnectionLocal

                    val logMessage = when (internetConnection) {
                        0 -> "Интернет соединение - wifi- web-"
                        1 -> "Интернет соединение - wifi- web+"
                        2 -> "Интернет соединение - wifi+ web-"
                        3 -> "Интернет соединение - wifi+ web+"
                        else -> "Интернет соединение - неизвестно"
                    }

                    app.calvalix.timebooklogin.core.ShortLogs.add(logMessage)
                }

                // Selected means network or internet is up and activated means internet is
                // reachable. The try block catches the throw from requireView once the view is
                // gone.
                runOnUiThread {
                    try {
                        requireView().findViewById<ImageView>(R.id.connectivity).isSelected =
                            currentWifi || currentInternet

                        requireView().findViewById<ImageView>(R.id.connectivity).isActivated =
                            currentInternet

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Waits one second between passes, and the watchdog check runs after each wait;
                // delay also lets onPause's cancel end the loop.
                delay(1000)

                ApplicationMain.checkSchedulerWatchdog()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the reference lets the next onResume start a fresh loop.
        internetConnectionTask?.cancel()
        internetConnectionTask = null
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
    }

    override fun onEnter() = runOnUiThread {
        viewNavigator.navigateToCalvalixAccountView(true)
    }

    /**
     * A non-null error "disabled" shows the account-blocked dialog, and any other error shows the
     * logged-in-elsewhere dialog. A null error shows a toast: no internet when noInternet is true,
     * else the login_fail string.
     */
    override fun onFail(noInternet: Boolean, error: String?) = runOnUiThread {
        error?.let { data ->
            val message = when (data == "disabled") {
                true -> "Учётная запись ${mPresenter.login} заблокирована"
                else -> "Учётная запись ${mPresenter.login} авторизована на другом устройстве"
            }

            DialogShower.showModalOkDialog(requireActivity(),
                "Ошибка",
                message,
                "ОК") {
            }

        } ?: run {
            var message = when (noInternet) {
                true -> "Отсутствует подключение к интернету"
                else -> getString(R.string.login_fail)
            }

            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * Arguments are assigned only when args is non-null, so the default call leaves them
         * untouched.
         */
        fun newInstance(args: Bundle? = null): ActivityCalvalixEnter = ActivityCalvalixEnter().also { activity ->
            args?.let {
                activity.arguments = args
            }
        }
    }
}
