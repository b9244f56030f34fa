/*
 * Runs the idle start screen: it shows a clock, sends the user to face identification to start or
 * end work, and keeps admin, debug and unpin actions behind repeated taps. onCreate injects the
 * dependencies and builds ChooseTimePresenter, and onCreateView hands the presenter to the data
 * binding; the presenter calls back through IChooseTimeView to navigate. onViewCreated sets up the
 * update prompt, its pulse animation and a preference listener. onResume starts a coroutine loop
 * that runs about once a second: it probes Wi-Fi and internet, debounces the result, logs changes
 * and repaints the connectivity icon, and onPause cancels the loop. The update prompt is refreshed
 * on each setClock call and when the local-update preference changes.
 */
package app.calvalix.timebooklogin.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.common.ConnectionChecker
import app.calvalix.timebooklogin.common.InternetProbeResult
import app.calvalix.timebooklogin.common.ProbeEndpoint
import app.calvalix.timebooklogin.core.LogsSender
import app.calvalix.timebooklogin.core.ShortLogs
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.core.camera.dlib.DlibProcessorHolder
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager
import app.calvalix.timebooklogin.databinding.ActivityChooseTimeBinding
import app.calvalix.timebooklogin.infrastructure.lockdevice.BluetoothClientLib
import app.calvalix.timebooklogin.infrastructure.lockdevice.DeviceManager
import app.calvalix.timebooklogin.isNetworkAvailable
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.presenter.ChooseTimePresenter
import app.calvalix.timebooklogin.systemAnimationsEnabled
import app.calvalix.timebooklogin.view.interfaces.IChooseTimeView
import com.pixplicity.easyprefs.library.Prefs
import com.calvalix.componentslibrary.views.toasty.Toasty
import java.io.IOException
import java.io.InputStream
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import zerobranch.androidremotedebugger.AndroidRemoteDebugger

/**
 * Listens to shared preferences so the update prompt can react to LOCAL_UPDATE_AVAILABLE. It is
 * registered in onViewCreated and unregistered in onDestroy.
 */
class ActivityChooseTime : BaseActivity(), IChooseTimeView, SharedPreferences.OnSharedPreferenceChangeListener {
    @Inject lateinit var bluetoothClient : BluetoothClientLib
    @Inject lateinit var deviceManager : DeviceManager
    /**
     * The running connectivity loop. It is kept so that launchInternetCheck and stopInternetCheck
     * can cancel it, and at most one loop runs at a time.
     */
    private var internetConnectionTask: Job? = null
    @Inject lateinit var mDatabaseUpdateManager: IDatabaseUpdateManager
    private lateinit var mPresenter: ChooseTimePresenter
    var toasty: Toasty? = null
    /**
     * Counts taps on the promo logo. onResume resets it to zero, so the 10-tap and 12-tap
     * thresholds must be reached within one resumed session.
     */
    private var logoCounter = 0
    /**
     * The debounced connectivity state: bit 1 is Wi-Fi and bit 0 is internet. -1 means no state
     * has been stable long enough yet. Once set, it stays between 0 and 3.
     */
    private var internetConnection = -1

    /**
     * Used only when the admin button is hidden by settings. Five quick taps open the admin view.
     * A touch counts as a tap only if it is released within the tap timeout, and taps belong to
     * one series only while each follows the previous within the double-tap timeout.
     */
    private val mFiveTapTouchListener = object : View.OnTouchListener {
        var numberOfTaps = 0
        var lastTapTimeMs = 0L
        var touchDownMs = 0L

        override fun onTouch(v: View, event: MotionEvent): Boolean {

            when (event.action) {

                MotionEvent.ACTION_DOWN -> {
                    touchDownMs = System.currentTimeMillis()

                }


                MotionEvent.ACTION_UP -> {

                    // A press held longer than the tap timeout resets the series, so a long press
                    // followed by five quick taps still needs all five.
                    if (System.currentTimeMillis() - touchDownMs > ViewConfiguration.getTapTimeout()) {
                        //it was not a tap
                        numberOfTaps = 0
                        lastTapTimeMs = 0
                        return true
                    }
                    // Example: taps at 0, 200, 400, 600 and 800 ms each fall inside the double-tap
                    // window, so the count reaches 5 and the admin view opens. A pause longer than
                    // the window starts the count again at 1.
                    if (numberOfTaps > 0 && System.currentTimeMillis() - lastTapTimeMs < ViewConfiguration.getDoubleTapTimeout()) {
                        numberOfTaps += 1
                    } else {
                        numberOfTaps = 1
                    }
                    lastTapTimeMs = System.currentTimeMillis()
                    // The check is for exactly 5. A sixth quick tap raises the count to 6 and does
                    // not fire again until a slow tap resets it.
                    if (numberOfTaps == 5) {
                        mPresenter.onClickAdminView()
                    }
                }

            }
            // Returning true for every event claims the whole gesture, so the button gets no click
            // handling of its own while this listener is attached.
            return true
        }

    }

    /**
     * mPresenter and bluetoothClient must already be set here. onCreate assigns both, and it runs
     * before the view is inflated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val dataBinding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            app.calvalix.timebooklogin.R.layout.activity_choose_time, container, false
        ) as ActivityChooseTimeBinding

        dataBinding.bluetoothClient = bluetoothClient
        dataBinding.presenter = mPresenter

        return dataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hides the host activity's action bar so the start screen fills the display.
        val activity = ApplicationMain.mainActivity()

        if(activity != null) {
            val actionBar = activity.supportActionBar

            if (actionBar != null) {
                actionBar.hide()
            }
        }

        toasty = Toasty(requireContext())

        // Starts the device session and location updates for the lifetime of this view. onDestroy
        // stops locationManager.
        deviceManager.initDeviceSession()
        locationManager.start()


        view.findViewById<ImageView>(app.calvalix.timebooklogin.R.id.promo_logo_container).setOnClickListener {
            // One counter drives two actions. Every 10th tap starts the remote debugger, and every
            // 12th tap unpins the app for non-admins. At 60 taps both fire.
            logoCounter++
            // the remote debugger serves the app's log over the network: only with a settings or service login
            if(logoCounter%10 == 0 && (ApplicationSettings.isSettingsLogin || ApplicationSettings.isServiceLogin)){
                AndroidRemoteDebugger.init(requireActivity())
            }
            // Unpinning is skipped when the main activity is absent or reports an admin. The
            // message tells the user that the app has been unpinned.
            if(logoCounter%12 == 0){

                val activity = ApplicationMain.mainActivity()
                if(activity != null && !activity.isAdmin()){
                    ApplicationMain.mainActivity()?.unlockAppInMainThread()
                    showMessage("Приложение откреплено")
                }
            }
        }

        // Starts the connectivity icon in the fully online look. The first loop iteration in
        // onResume replaces it with the measured state.
        requireView().findViewById<ImageView>(app.calvalix.timebooklogin.R.id.connectivity)?.isSelected = true
        requireView().findViewById<ImageView>(app.calvalix.timebooklogin.R.id.connectivity)?.isActivated = true



        // The Dlib processor is set up only when extended search is enabled in settings.
        if(ApplicationSettings.isExtendedSearch) {
            DlibProcessorHolder.init()
        }

        Prefs.getPreferences().registerOnSharedPreferenceChangeListener(this)

        // Pulses the small update button by growing and shrinking it. This is skipped when system
        // animations are off.
        if (systemAnimationsEnabled()) {
            val animatorSet = AnimatorSet()
            val scaleUpAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view.findViewById<View>(R.id.updatePopup),
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f)
            )
            val scaleDownAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view.findViewById<View>(R.id.updatePopup),
                PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.0f)
            )
            scaleUpAnimator.duration = 1000
            scaleDownAnimator.duration = 1000
            animatorSet.playSequentially(scaleUpAnimator, scaleDownAnimator)
            // Setting the set's duration overrides each child's, so each step runs 2000 ms and one
            // grow-and-shrink cycle lasts 4000 ms.
            animatorSet.duration = 2000

            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // only while this view is the screen's: a destroyed view's animation ends here
                    if (this@ActivityChooseTime.view === view) animatorSet.start()
                }
            })
            animatorSet.start()
        }

        // This click handler serves both the small and the fullscreen update prompts. It unlocks
        // the app first, so that a settings screen or the package installer can come to the front.
        val onUpdateClickListener = View.OnClickListener {

            val activity = ApplicationMain.mainActivity()
            activity?.unlockApp()

            ShortLogs.add("Клик на кнопку Обновить приложение")
            // On Android 8 and later, installing an APK needs the unknown-sources permission. If
            // the permission is missing, the user is sent to this app's permission page and the
            // install is not attempted on this click.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val shouldShowRequestPermissionRationale =
                    ApplicationMain.applicationContext()?.packageManager?.canRequestPackageInstalls() == false
                if (shouldShowRequestPermissionRationale) {
                    val intent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                        data = Uri.parse("package:${requireContext().packageName}")
                        putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                    }
                    startActivity(intent)
                    return@OnClickListener
                }
            }

            // Opens the downloaded APK at the configured local path with the system package
            // installer.
            val installIntent = Intent(Intent.ACTION_VIEW)
            installIntent.setDataAndType(
                Uri.fromFile(java.io.File(ApplicationSettings.pathToLocalUpdateFile)),
                "application/vnd.android.package-archive"
            )

            // NEW_TASK lets the installer run outside this task. The read grant lets it open the
            // file.
            installIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                startActivity(installIntent)
                // Finishes the host activity a second after the installer starts, leaving the
                // installer in front.
                it.postDelayed({
                    requireActivity().finish()
                }, 1000)

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Hides the clicked prompt whether the install started or threw. It stays hidden until
            // toggleUpdatePopupVisibility runs again.
            it.visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.updatePopup)
            .setOnClickListener(onUpdateClickListener)
        requireView().findViewById<FrameLayout>(R.id.updatePopup2)
            .setOnClickListener(onUpdateClickListener)

        // Sets the prompt texts and visibility for the current update and permission state.
        toggleUpdatePopupVisibility()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must finish before the presenter is built, because the presenter takes the
        // injected mDatabaseUpdateManager and the view reads bluetoothClient.
        ApplicationMain.appComponent()?.inject(this)
        mPresenter = ChooseTimePresenter(this, locationManager, mDatabaseUpdateManager)
    }

    /**
     * Returns null when the asset cannot be opened, because the IOException is caught and bitmap
     * keeps its initial null.
     */
    fun getBitmapFromAsset(context: Context, filePath: String): Bitmap? {
        val assetManager = context.assets

        val istr: InputStream?
        var bitmap: Bitmap? = null
        try {
            istr = assetManager.open(filePath)
            bitmap = BitmapFactory.decodeStream(istr)
        } catch (e: IOException) {
        }

        return bitmap
    }

    /**
     * Marks the app as identifying before leaving, so other code can tell a face scan is in
     * progress. onResume clears the flag when the user returns. The liveliness flag from settings
     * decides the kind of check.
     */
    override fun skipToStartTimeCheckView() {
        ApplicationMain.setCurrentlyIdentifying(true)
        viewNavigator.navigateToFaceIdentificationViewTypeIn(ApplicationSettings.isNeedToLivelinessValidate)
        log.logEvent("click_start_work")
    }

    override fun skipToEndTimeCheckView() {
        ApplicationMain.setCurrentlyIdentifying(true)
        viewNavigator.navigateToFaceIdentificationViewTypeOut(ApplicationSettings.isNeedToLivelinessValidate)
        log.logEvent("click_end_work")
    }

    /**
     * Does the same as skipToStartTimeCheckView: it sets the flag, navigates to the "in"
     * identification screen and logs click_start_work.
     */
    override fun navigateToStartTimeCheckView() {
        ApplicationMain.setCurrentlyIdentifying(true)
        viewNavigator.navigateToFaceIdentificationViewTypeIn(ApplicationSettings.isNeedToLivelinessValidate)
        log.logEvent("click_start_work")
    }

    override fun navigateToEndTimeCheckView() {
        ApplicationMain.setCurrentlyIdentifying(true)
        viewNavigator.navigateToFaceIdentificationViewTypeOut(ApplicationSettings.isNeedToLivelinessValidate)
        log.logEvent("click_end_work")
    }

    /**
     * Opens the employees list login view and logs click_moderate.
     */
    override fun navigateEmployeesListView() {
        viewNavigator.navigateToEmployeesListLoginView()
        log.logEvent("click_moderate")
    }

    override fun navigateToAdminView() {
        viewNavigator.navigateToServiceMenu()
        log.logEvent("click_admin")
    }

    /**
     * Only logs the event. It navigates nowhere.
     */
    override fun navigateToHelpView(){
        log.logEvent("click_help")
    }

    override fun sendLogs() {
        LogsSender.send()
    }

    /**
     * Colors the characters from startIndex up to but not including endIndex. The indices must lie
     * within inputText, or setSpan throws.
     */
    private fun colorMyText(
        inputText: String,
        startIndex: Int,
        endIndex: Int,
        textColor: Int
    ): Spannable {
        val outPutColoredText: Spannable
        outPutColoredText = SpannableString(inputText)
        outPutColoredText.setSpan(
            ForegroundColorSpan(textColor),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return outPutColoredText
    }

    /**
     * Colors characters 3 and 4 of the text. For "12:34" that is "34". The text must be at least 5
     * characters long. Each tick also refreshes the update prompt, so a newly downloaded update
     * shows without any other trigger.
     */
    fun setClock(s: String) {
        // Both lookups are guarded with view?. because setClock can be called when no view exists.
        if(view?.findViewById<View?>(R.id.clock2) != null) {
            requireView().findViewById<TextView>(R.id.clock2)
                .setText(colorMyText(s, 3, 5, Color.parseColor("#85bb15")))
        }
        if(view?.findViewById<View?>(R.id.updatePopup) != null) {
            toggleUpdatePopupVisibility()
        }
    }

    override fun showMessage(s: String) {
        Toast.makeText(requireActivity(), s, Toast.LENGTH_LONG).show()
    }

    fun showToast(text: String){
        toasty?.showMyTopBar(requireView(),text)
    }

    /**
     * Every resume restarts the connectivity loop and reattaches the admin gesture. onPause undoes
     * both.
     */
    override fun onResume() {
        super.onResume()

        logoCounter = 0

        ApplicationMain.setCurrentlyIdentifying(false)

        launchInternetCheck()

        mPresenter.onResume()
        // When the admin button is visible, one click opens the admin view. Otherwise the button
        // stays a hidden target for the five-tap gesture.
        if (ApplicationSettings.isAdminButtonVisible) {
            val button = requireView().findViewById<ImageView>(app.calvalix.timebooklogin.R.id.open_admin_view_button)
            button.setOnClickListener {
                mPresenter.onClickAdminView()
            }
        } else requireView().findViewById<ImageView>(app.calvalix.timebooklogin.R.id.open_admin_view_button).setOnTouchListener(
            mFiveTapTouchListener
        )
    }

    /**
     * Stops the background loop and detaches both listeners before the pause, so nothing reacts
     * while the screen is not in front.
     */
    override fun  onPause() {
        stopInternetCheck()
        requireView().findViewById<ImageView>(app.calvalix.timebooklogin.R.id.open_admin_view_button).setOnClickListener(null)
        requireView().findViewById<ImageView>(app.calvalix.timebooklogin.R.id.open_admin_view_button).setOnTouchListener(null)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        toasty?.hideMyTopBar()
        // Balances the registration in onViewCreated. After this, preference changes no longer
        // reach this object.
        Prefs.getPreferences().unregisterOnSharedPreferenceChangeListener(this)

        mPresenter.onPause()

        locationManager.stop()
    }

    /**
     * Cancels any earlier loop before starting one, so repeated resumes never run two probes at
     * once.
     */
    private fun launchInternetCheck() {
        internetConnectionTask?.cancel()

        internetConnectionTask = CommonWorkCoroutineScope.instance().launch {
            // rawState and rawChangedAt live inside the loop and start over on every launch. The
            // first reading therefore has to hold for 10 s before it can become stable again.
            var rawState = -1
            var rawChangedAt = 0L

            while (isActive) {
                val currentRawState = computeRawState()

                //стабильность rawState
                val rawStateChanged = currentRawState != rawState
                // Records when the raw reading last changed. Stability is measured from that
                // moment.
                if (rawStateChanged) {
                    rawState = currentRawState
                    rawChangedAt = android.os.SystemClock.elapsedRealtime()
                }

                //cтабилизация на протяжении 10 секунд - вычитываем время.
                val now = android.os.SystemClock.elapsedRealtime()
                // Example: Wi-Fi drops at t=0 and raw becomes 0b00. Readings at t=1 through t=9 s
                // are not yet stable. From t=10 s the state is stable and internetConnection
                // becomes 0.
                val stableLongEnough = (now - rawChangedAt) >= STATE_STABLE_MS

                if (stableLongEnough && internetConnection != rawState) {
                    internetConnection = rawState

                    // A stable change is logged when it differs from the last logged state. A
                    // repeat of the same state is logged only after 30 minutes, so a link that
                    // flaps back and forth cannot flood ShortLogs.
                    if (internetConnection != lastLoggedState ||
                        (now - lastLogAt) >= SAME_MSG_COOLDOWN_MS
                    ) {
                        lastLoggedState = internetConnection
                        lastLogAt = now

                        ShortLogs.add(stateToMessage(internetConnection))
                    }
                }

                //UI 1 раз за секунду: если уже стабильно — показываем stable, иначе — raw
                val shown = if (internetConnection >= 0) internetConnection else currentRawState
                // Before the first stable state the icon shows the raw reading. After that it
                // shows only the debounced value, so it lags real changes by at least 10 s.
                val isWifiOnline = (shown and 0b10) != 0
                val isInternetOnline = (shown and 0b01) != 0

                // Exceptions here are swallowed, so a detached fragment does not end the loop. The
                // Bluetooth state is refreshed on the same once-a-second cadence.
                try {
                    requireActivity().runOnUiThread {
                        view?.findViewById<ImageView>(R.id.connectivity)?.isSelected = (isWifiOnline || isInternetOnline)
                        view?.findViewById<ImageView>(R.id.connectivity)?.isActivated = isInternetOnline
                        mPresenter.updateBTState()
                    }
                } catch (e: Exception) { /* ignore */ }

                // When the time comes from a source other than the system clock, any top bar shown
                // by toasty is dismissed.
                if (TimeProvider.getCurrentSource() != TimeProvider.TimeSource.SYSTEM){
                    val currentToasty = toasty
                    if(currentToasty != null && currentToasty.hasTopBar()){
                        runOnUiThread {
                            toasty?.hideMyTopBar()
                        }
                    }
                }
                delay(1000L)

                // Runs after each delay, so the scheduler watchdog is checked about once a second
                // for as long as the loop runs.
                ApplicationMain.checkSchedulerWatchdog()
            }
        }
    }

    /**
     * Clearing the reference lets the next launchInternetCheck start fresh.
     */
    fun stopInternetCheck(){
        internetConnectionTask?.cancel()
        internetConnectionTask = null
    }

    companion object {
        /**
         * Arguments are attached only when given, so a null leaves the fragment's arguments unset.
         */
        fun newInstance(args: Bundle? = null): ActivityChooseTime {
            val fragment = ActivityChooseTime()
            args?.let { fragment.arguments = it }
            return fragment
        }
    }

    // --- поля для защиты от спама и "дребезга" ---
    private val STATE_STABLE_MS = 10_000L
    /**
     * A repeated identical state is logged at most once per 30 minutes.
     */
    private val SAME_MSG_COOLDOWN_MS = 30 * 60_000L
    /**
     * Kept on the object, not in the loop, so the log cooldown holds across pause and resume.
     */
    private var lastLoggedState = -1
    private var lastLogAt = 0L
    /**
     * Builds the two-bit state. Bit 1 is local network availability, and bit 0 is set only when
     * the network is available and the probe succeeds. Example: Wi-Fi up but probe failing gives
     * 0b10 = 2, and both up gives 3.
     */
    private fun computeRawState(): Int {
        val context = requireActivity()

        val isWifiOnline = isNetworkAvailable(context)
        // A successful probe that returns a server date also resyncs TimeProvider with the server.
        val checkRes: InternetProbeResult = ConnectionChecker.probeInternet(ProbeEndpoint.GOOGLE)

        if (checkRes.isOnline) {
            checkRes.serverDateMs?.let { TimeProvider.syncWithServer(it) }
        }

        val isInternetOnline = isWifiOnline && checkRes.isOnline
        return (((if (isWifiOnline) 1 else 0) shl 1) or (if (isInternetOnline) 1 else 0))
    }

    /**
     * Each message names the wifi and web status with + or -. Any value outside 1 to 3, including
     * 0, uses the all-offline message.
     */
    private fun stateToMessage(state: Int): String =
        when (state) {
            0b01 -> "Интернет соединение - wifi- web+"
            0b10 -> "Интернет соединение - wifi+ web-"
            0b11 -> "Интернет соединение - wifi+ web+"
            else -> "Интернет соединение - wifi- web-"
        }

    /**
     * The texts depend on whether package installs are allowed. At most one prompt is shown: the
     * fullscreen one or the small one, chosen by settings. Both are hidden unless an update is
     * flagged and its file path is non-empty.
     */
    private fun toggleUpdatePopupVisibility(){
        val shouldShowRequestPermissionRationale =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ApplicationMain.applicationContext()?.packageManager?.canRequestPackageInstalls() == false
        if (shouldShowRequestPermissionRationale) {
            requireView().findViewById<TextView>(R.id.updatePopup2Text)
                .setText("Необходимо выдать разрешение для обновления")
            requireView().findViewById<TextView>(R.id.updatePopup)
                .setText("Необходимо выдать разрешение для обновления")
        } else {
            requireView().findViewById<TextView>(R.id.updatePopup2Text)
                .setText("Доступно обновление, установить?")
            requireView().findViewById<TextView>(R.id.updatePopup)
                .setText("Доступно обновление, установить?")
        }

        if (ApplicationSettings.localUpdateAvailable && !ApplicationSettings.pathToLocalUpdateFile.isNullOrEmpty()) {
            if(ApplicationSettings.isUpdateButtonFullscreen) {
                requireView().findViewById<FrameLayout>(R.id.updatePopup2).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.updatePopup).visibility = View.GONE
            }else {
                requireView().findViewById<TextView>(R.id.updatePopup).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.updatePopup2).visibility = View.GONE
            }
        } else {
            requireView().findViewById<TextView>(R.id.updatePopup).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.updatePopup2).visibility = View.GONE
        }
    }

    /**
     * Only the LOCAL_UPDATE_AVAILABLE key is handled. Other keys and a null key are ignored.
     */
    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // The listener stays registered until onDestroy, so the view can already be gone. The null
        // check keeps requireView inside toggleUpdatePopupVisibility from throwing.
        if(key == "LOCAL_UPDATE_AVAILABLE" && view != null) {
            toggleUpdatePopupVisibility()
        }
    }

}
