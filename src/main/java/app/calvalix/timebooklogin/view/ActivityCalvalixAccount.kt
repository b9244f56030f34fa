/*
 * Shows the account settings screen by binding its layout to a CalvalixAccountPresenter and
 * setting up the toolbar. On each resume it refreshes the presenter, starts one sync if it was
 * opened from login, and arms an inactivity timer that goes to the login view after five minutes.
 * Pausing cancels that timer. Logout asks the user to type a random three-digit code; a match
 * clears stored settings, signs out of Supabase, tells the presenter, and navigates to login.
 */
package app.calvalix.timebooklogin.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.Supabase
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager
import app.calvalix.timebooklogin.databinding.ActivityCalvalixAccountBinding
import app.calvalix.timebooklogin.presenter.CalvalixAccountPresenter
import app.calvalix.timebooklogin.showKbd
import app.calvalix.timebooklogin.view.interfaces.ICalvalixAccountView
import java.util.Random
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ActivityCalvalixAccount
    : BaseActivity(), ICalvalixAccountView {

    private lateinit var mPresenter: CalvalixAccountPresenter

    private var fromLogin: Boolean = false
    // Makes sure the automatic sync runs once per instance, even though onResume runs many times.
    private var startedSync: Boolean = false

    // Holds the pending auto-logout coroutine so that onPause and restartAutoCloseTimer can cancel
    // it.
    private var mTimeoutTask: Job? = null

    // Logs out automatically once TIMEOUT passes without a restart
    fun startTimer() {
        // Without an account login no job is launched, and mTimeoutTask keeps whatever job it held
        // before.
        if (!ApplicationSettings.isAccountLogin) {
            return
        }
        // The job runs on a shared scope rather than the view's lifecycle, so the cancel in
        // onPause is what stops logout from firing after the screen is left.
        mTimeoutTask = CommonWorkCoroutineScope
                .instance()
                .launch() {
                    delay(TIMEOUT)
                    logout()
                }
    }

    override fun onPause() {
        super.onPause()
        if (mTimeoutTask != null) {
            mTimeoutTask!!.cancel()
        }
    }

    // Cancelling first keeps only one countdown alive; otherwise the earlier job would still fire
    // logout on its own schedule.
    fun restartAutoCloseTimer() {
        if (mTimeoutTask != null) {
            mTimeoutTask!!.cancel()
        }
        startTimer()
    }

    companion object {
        /**
         * 5 × 60000 ms = 300000 ms, which is five minutes.
         */
        private const val TIMEOUT = 5 * 60000L

        /**
         * Arguments are attached only when given; onCreate then reads "fromLogin" from them,
         * defaulting to false.
         */
        fun newInstance(args: Bundle? = null): ActivityCalvalixAccount {
            var mainFragment = ActivityCalvalixAccount()
            if (args != null) {
                mainFragment.arguments = args
            }
            return mainFragment
        }
    }

    @Inject
    lateinit var mDatabaseUpdateManager: IDatabaseUpdateManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val component = ApplicationMain.appComponent()
        // onCreateView reads mDatabaseUpdateManager, so this injection has to run before it.
        component?.inject(this)

        fromLogin = arguments?.getBoolean("fromLogin", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // onResume and onDestroy call into mPresenter, so it must be assigned here before either
        // runs.
        mPresenter = CalvalixAccountPresenter(mDatabaseUpdateManager,
                                this)

        val binding: ActivityCalvalixAccountBinding =
                DataBindingUtil.inflate(
                        inflater, R.layout.activity_calvalix_account, container, false)

        binding.presenter = mPresenter

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar).title = "Свойства аккаунта"
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_left_white_24dp)
        ApplicationMain.mainActivity()?.getSupportActionBar()?.show()
        // The back arrow goes to the service menu rather than popping the back stack.
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener({
            viewNavigator.navigateToServiceMenu()
        })
        ApplicationMain.mainActivity()?.getSupportActionBar()?.title = "Свойства аккаунта"
        ApplicationMain.mainActivity()?.getSupportActionBar()?.setDisplayShowHomeEnabled(true);
        ApplicationMain.mainActivity()?.getSupportActionBar()?.setDisplayHomeAsUpEnabled(true);
    }

    override fun onResume() {
        super.onResume()

        mPresenter.onResume()

        // A sync starts only on the first resume after the screen was opened from login.
        if (fromLogin && !startedSync) {
            startedSync = true
            mPresenter.onClickSync()
        }

        // The timer starts again on every resume because onPause cancelled it.
        startTimer()
    }

    override fun onDestroy() {
        super.onDestroy()

        mPresenter.onDestroy()
    }

    override fun close() {
        viewNavigator.navigateToMainView()
    }

    override fun onLoguot() {

        var input: EditText = EditText(requireContext()!!)
        // nextInt(899) returns 0–898, so the code ranges from 100 to 998; for example, 0 gives
        // "100".
        val code = (Random().nextInt(899) + 100).toString()
        var dialog: AlertDialog =
        AlertDialog.Builder(requireContext())
                .setCancelable(true)
                    .setTitle("Подтверждение выхода")
                    .setMessage("Введите " + code)
                    .setView(input)
                    .setPositiveButton("Выйти", null)
                    .setNegativeButton("Отмена", { dialog, which ->
                        dialog.dismiss()
                    })
                .show()

            // getButton returns the button only once the dialog has been shown.
            val positive: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positive.setOnClickListener {
                // This is an exact string match, so input with extra spaces or a leading zero is
                // rejected.
                if (input.text.toString().equals(code)) {
                    Toast.makeText(
                            ApplicationMain.applicationContext(),
                            "Удаление данных может занять продолжительное время",
                            Toast.LENGTH_LONG).show()

                    // Credentials, sync markers and flags are reset, and the time zone returns to
                    // "Europe/Moscow", before clear() runs.
                    ApplicationSettings.calvalixAccountLogin = ""
                    ApplicationSettings.calvalixAccountPassword = ""
                    ApplicationSettings.syncIdent = ""
                    ApplicationSettings.fullSyncIdentInProgress = ""
                    ApplicationSettings.loadedFullSync = false
                    ApplicationSettings.isExtendedSearch = false
                    ApplicationSettings.isBlocked = false
                    ApplicationSettings.timeZone = "Europe/Moscow"
                    ApplicationSettings.token = ""
                    ApplicationSettings.clear()
                    Supabase.logout()

                    hideKeyboardFrom(requireContext(), input)

                    mPresenter.logout()
                    dialog.dismiss()
                    // Uses the same navigation to login as the inactivity timeout.
                    logout()
                } else {
                    Toast.makeText(requireActivity(), "Неверно", Toast.LENGTH_SHORT).show()
                }
            }
            // Opens the keyboard so the user can type the code right away.
            requireActivity().showKbd()
    }

    public fun logout() {
        viewNavigator.navigateToCalvalixLoginView()
    }
}
