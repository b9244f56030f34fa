/*
 * Runs the app's single activity: it hosts every screen as a fragment in one container and holds
 * the device in kiosk mode through DevicePolicyManager and lock task. onCreate picks the first
 * screen from the stored account credentials and applies the kiosk policies. It then wires the
 * admin PIN result listener, the screen saver, and the blocked-account overlay with its
 * password-checked logout. Other code drives the UI through public methods such as startFragment,
 * finishFragment, runScreenSaver and setClock, and many of them look only at the last fragment in
 * supportFragmentManager.fragments. Login flags, account fields and the time zone are shared
 * through ApplicationSettings, which these paths both read and write.
 */
package app.calvalix.timebooklogin.view

import android.Manifest
import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.app.admin.SystemUpdatePolicy
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.UserManager
import android.provider.Settings
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.Supabase
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager
import app.calvalix.timebooklogin.hideKbd
import app.calvalix.timebooklogin.infrastructure.lockdevice.DeviceManager
import app.calvalix.timebooklogin.infrastructure.lockdevice.PowerMenuService
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.platform.broadcast.receivers.MyDeviceAdminReceiver
import app.calvalix.timebooklogin.showKbd
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator
import com.google.android.material.button.MaterialButton
import com.calvalix.componentslibrary.permissions.PermissionHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    /**
     * Set inside onCreate's try block; if that block fails, the field stays uninitialized and
     * isAdmin's catch turns the access error into false.
     */
    private lateinit var mDevicePolicyManager: DevicePolicyManager
    /**
     * Identifies the admin receiver and is passed as the admin argument to every
     * DevicePolicyManager call below.
     */
    private lateinit var mAdminComponentName: ComponentName
    /**
     * Holds the "logged in on another device" dialog so that showAnotherLoggedBanner never stacks
     * a second copy while one is still showing.
     */
    var anotherDialog: AlertDialog? = null
    var allowLeaveOnce = false
    /**
     * Records whether the action bar was visible when the screen saver took over, so a tap on the
     * saver knows whether to show it again.
     */
    var isShowingToolbar = false
    /**
     * Filled by appComponent().inject(this) in onCreate, so it must not be read before that call.
     */
    @Inject
    lateinit var mDatabaseUpdateManager: IDatabaseUpdateManager

    @Inject
    lateinit var viewNavigator: IViewNavigator
    @Inject
    lateinit var deviceManager: DeviceManager

    /**
     * Sets up the screen, the first fragment, the kiosk policies and all listeners. Its last step
     * shows the blocked overlay if needed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before anything below uses mDatabaseUpdateManager, viewNavigator or
        // deviceManager.
        ApplicationMain.appComponent()?.inject(this)
        setContentView(R.layout.main_activity)
        // Keeps the display from sleeping while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Runs only on a fresh start. After recreation the FragmentManager restores the fragment
        // already in the container, and adding another would stack a second screen on top of it.
        if (savedInstanceState == null) {
            // Both login and password must be non-empty to go straight to time selection. With
            // only the login stored, the account entry screen opens instead.
            val isAuth = ApplicationSettings.calvalixAccountLogin.isNotEmpty() && ApplicationSettings.calvalixAccountPassword.isNotEmpty()
            supportFragmentManager.beginTransaction().add(R.id.container, if (isAuth) ActivityChooseTime.newInstance()
            else ActivityCalvalixEnter.newInstance())
                .commitAllowingStateLoss()
        }

        try {
            // Built before the DevicePolicyManager lookup, so an exception from the lookup leaves
            // both fields in a known order of initialization.
            mAdminComponentName = ComponentName(this, MyDeviceAdminReceiver::class.java)
            mDevicePolicyManager =
                getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

            try {
                // Any error from removing the admin is ignored so that lockApp still runs.
                mDevicePolicyManager.removeActiveAdmin(mAdminComponentName)
            } catch (e: Exception) {
            }
            // On a device-owner device this applies the full kiosk policy set; otherwise only lock
            // task and immersive mode are applied.
            lockApp()
        } catch (e: Exception) {
            // Any failure is logged and the activity carries on without kiosk policies.
            log.e("MainActivity", e)
        }

        // The listener is bound to this activity's lifecycle under key "101". It reads the bundle
        // keys "result", "set", "forget" and "type".
        supportFragmentManager.setFragmentResultListener("101", this) { requestKey, result ->
            when (requestKey) {
                "101" -> {
                    // The default of 1 matches neither RESULT_OK (-1) nor RESULT_CANCELED (0). A
                    // bundle without "result" therefore shows no toast in the "set" branch, and in
                    // the login branch it falls through to navigateToMainView.
                    val resultCode = result.getInt("result", 1)
                    val set = result.getBoolean("set", false)
                    // A PIN-setting result only shows a toast and pops the back stack; it never
                    // navigates or sets a login flag.
                    if (set) {
                        when (resultCode) {
                            RESULT_OK -> Toast.makeText(
                                this,
                                "Пин код успешно установлен",
                                Toast.LENGTH_LONG
                            ).show()
                            RESULT_CANCELED -> Toast.makeText(
                                this,
                                "Пин код не установлен",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        finishFragment()
                        return@setFragmentResultListener
                    }
                    // A non-zero "forget" opens settings without setting isSettingsLogin or its
                    // start time.
                    val forget = result.getInt("forget", 0)
                    if (resultCode == RESULT_OK) {
                        val type = result.getInt("type", -1)
                        // On a normal login the matching flag and start timestamp are stored
                        // before navigating, and adminLogined later checks that flag.
                        if (forget == 0) {
                            when (type) {
                                ActivityAdminEnter.TYPE_SETTINGS -> {
                                    ApplicationSettings.isSettingsLogin = true
                                    ApplicationSettings.settingsLoginStart =
                                        TimeProvider.getUnixTimestampFull()
                                    viewNavigator.navigateToSettingsView(this, true)
                                }
                                ActivityAdminEnter.TYPE_USERS -> {
                                    ApplicationSettings.isUsersLogin = true
                                    ApplicationSettings.usersLoginStart =
                                        TimeProvider.getUnixTimestampFull()
                                    viewNavigator.navigateToEmployeesListView(this, true)
                                }
                                else -> {
                                    ApplicationSettings.isSettingsLogin = true
                                    ApplicationSettings.settingsLoginStart =
                                        TimeProvider.getUnixTimestampFull()
                                    viewNavigator.navigateToSettingsView(this, true)
                                }
                            }
                        } else {
                            viewNavigator.navigateToSettingsView(this, true)
                        }
                    } else {
                        // Every non-OK result, cancellation included, returns to the main view.
                        viewNavigator.navigateToMainView()
                    }
                }
            }
        }

        // A tap stops the saver animation and hides both the saver and its moving text. The action
        // bar comes back only if runScreenSaver had hidden it.
        findViewById<SaverFrameLayout>(R.id.saver).setOnClickListener {
            findViewById<SaverFrameLayout>(R.id.saver).pause()
            findViewById<SaverFrameLayout>(R.id.saver).visibility = View.GONE
            findViewById<LinearLayout>(R.id.text).visibility = View.GONE

            if (isShowingToolbar) {
                isShowingToolbar = false
                supportActionBar?.show()
            }
        }

        // Logging out of the account requires its password
        findViewById<MaterialButton>(R.id.exitButton).setOnClickListener {
            val editText = EditText(this)
            // Password input type masks the typed characters.
            editText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            val dialog = AlertDialog.Builder(this).setCancelable(true)
                .setTitle("Подтверждение выхода").setMessage("Введите пароль от учетной записи")
                .setView(editText).setOnCancelListener {
                    hideKbd(this)
                }
                .setPositiveButton("Выйти", null).setNegativeButton("Отмена") { dialog, _ ->
                    dialog.dismiss()
                    hideKbd(this)
                }.show()
            // getButton returns the button only after show() has built the dialog, so this must
            // follow show().
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {
                // Compares the entry directly with the stored account password. A mismatch only
                // shows a toast, and the user may try again.
                if (editText.text.toString() == ApplicationSettings.calvalixAccountPassword) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(editText.windowToken, 0)
                    dialog.dismiss()
                    val builder = AlertDialog.Builder(this)
                    builder.setCancelable(true)
                    builder.setTitle("Внимание")
                    builder.setMessage("Вы действительно хотите выйти из учетной записи?")
                    // After the second confirmation, the overlay is hidden and the account fields
                    // are reset. Then ApplicationSettings is cleared, Supabase is logged out, and
                    // the local database and marks are removed before the login screen opens.
                    builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        findViewById<FrameLayout>(R.id.blocked).visibility = View.GONE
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
                        mDatabaseUpdateManager.removeLocalDataBase()
                        mDatabaseUpdateManager.removeMarks()
                        viewNavigator.navigateToCalvalixLoginView()
                    }
                    builder.setNegativeButton(android.R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                    builder.show()
                } else {
                    Toast.makeText(this, "Неверно", Toast.LENGTH_SHORT).show()
                }
            }
            // Raises the keyboard for the password field that was just shown.
            showKbd(this)
        }

        // Kotlin's infix "and" binds tighter than "==", so this tests the FULLSCREEN bit. When the
        // system bars reappear, for example after a swipe, the bit is cleared and full screen is
        // applied again.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                initFullScreen()
            }
        }
        // Runs last, so a blocked account covers the screen as soon as the activity appears.
        checkBlocked()
    }

    fun canReboot(): Boolean {
        return false
    }

    /**
     * On API 24 and above, this enables PowerMenuService without killing the app, then sends a
     * local broadcast with action extra 6. Local broadcasts reach only receivers in this process.
     * Below API 24 it does nothing.
     */
    fun tryReboot() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            val component =
                ComponentName(applicationContext, PowerMenuService::class.java)

            applicationContext.packageManager.setComponentEnabledSetting(
                component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
            val intent = Intent("app.calvalix.timebooklogin.ACCESSIBILITY_ACTION")
            intent.putExtra("action", 6)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }
    }

    /**
     * Sends the internal shutdown request with confirmation enabled. NEW_TASK allows starting it
     * from a non-activity context. Any exception, such as no matching activity, is printed and
     * swallowed.
     */
    fun shutDownWithConfirmation(context: Context) {
        try {
            val intent = Intent("com.android.internal.intent.action.REQUEST_SHUTDOWN")
            intent.putExtra("android.intent.extra.KEY_CONFIRM", true)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Opens the requested admin screen only if its login flag is already set. The service type
     * always shows a toast and opens the service menu. Unknown types are ignored.
     */
    fun adminLogined(type: Int) {
        when (type) {
            ActivityAdminEnter.TYPE_ACCOUNT -> {
                if (ApplicationSettings.isAccountLogin) {
                    viewNavigator.navigateToCalvalixAccountView(false)
                }
            }
            ActivityAdminEnter.TYPE_SETTINGS -> {
                if (ApplicationSettings.isSettingsLogin) {
                    viewNavigator.navigateToSettingsView(this, false)
                }
            }
            ActivityAdminEnter.TYPE_USERS -> {
                if (ApplicationSettings.isUsersLogin) {
                    viewNavigator.navigateToEmployeesListView(this, false)
                }
            }
            ActivityAdminEnter.TYPE_SERVICE -> {
                Toast.makeText(this, "Сервисный режим активирован", Toast.LENGTH_LONG).show()

                viewNavigator.navigateToServiceMenu()
            }
        }
    }

    /**
     * Uses sessionId as the request code, so each install session gets its own PendingIntent. The
     * package name is added only when it is non-null.
     */
    private fun createIntentSender(
        context: Context, sessionId: Int, packageName: String?
    ): IntentSender {
        val intent = Intent("INSTALL_COMPLETE")
        if (packageName != null) {
            intent.putExtra("PACKAGE_NAME", packageName)
        }
        val pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, 0)
        return pendingIntent.intentSender
    }

    /**
     * Up navigation goes through onBackPressed, so it lands on the main view like the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Back never pops the stack or finishes the activity; it always returns to the main view,
     * which keeps the kiosk inside the app.
     */
    override fun onBackPressed() {
        viewNavigator.navigateToMainView()
    }

    /**
     * The text is forwarded only when the top fragment is ActivityChooseTime; on any other screen
     * it is dropped.
     */
    fun showToast(text: String) {
        val fragments = supportFragmentManager.fragments
        if (fragments.last() is ActivityChooseTime) {
            val fragment = fragments.last() as ActivityChooseTime
            fragment.showToast(text)
        }
    }

    /**
     * Each touch restarts the auto-close timer of the top fragment when it is one of the four
     * admin screens. The touch time is then recorded in ApplicationMain before normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val fragments = supportFragmentManager.fragments
        when (fragments.last()) {
            is ActivityAdminPanel -> {
                (fragments.last() as ActivityAdminPanel).restartAutoCloseTimer()
            }
            is ActivityService -> {
                (fragments.last() as ActivityService).restartAutoCloseTimer()
            }
            is ActivityCalvalixAccount -> {
                (fragments.last() as ActivityCalvalixAccount).restartAutoCloseTimer()
            }
            is ActivityEmployeesList -> {
                (fragments.last() as ActivityEmployeesList).restartAutoCloseTimer()
            }
        }
        // Recorded for every touch, whichever screen is shown.
        ApplicationMain.setLastTouchTime()
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Reports are reset before init on every start. An init failure is logged so that the activity
     * still starts.
     */
    override fun onStart() {
        super.onStart()
        Supabase.resetReports()
        try {
            Supabase.init(mDatabaseUpdateManager)
        } catch (e: Exception) {
            log.e("Supabase.init", e)
        }
    }

    /**
     * Starts Supabase and the schedulers and restores full screen each time the activity returns
     * to the front. It then checks the runtime permissions in a coroutine.
     */
    override fun onResume() {
        super.onResume()
        Supabase.start()
        ApplicationMain.subSchedulers()
        initFullScreen()
        // The permissions are checked one after another in the order written, each after the
        // previous request returns. Whatever a request returns, the rationale dialog is posted
        // with runOnUiThread so it is built on the UI thread, whichever thread the scope uses.
        CommonWorkCoroutineScope.instance().launch {
            if (!PermissionHelper.isGranted(
                    this@MainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                val result = PermissionHelper.requestPermission(
                    this@MainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                when (result) {
                    PermissionHelper.RequestResult.RationalNeeded -> {
                        this@MainActivity.runOnUiThread {
                            PermissionHelper.showRequestDialog(
                                this@MainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        }
                    }
                    else -> {
                        this@MainActivity.runOnUiThread {
                            PermissionHelper.showRequestDialog(
                                this@MainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        }
                    }
                }
            }

            // Camera goes through the same check, request and dialog steps, followed by phone
            // state and both location permissions.
            if (!PermissionHelper.isGranted(
                    this@MainActivity, Manifest.permission.CAMERA
                )
            ) {
                val result = PermissionHelper.requestPermission(
                    this@MainActivity, Manifest.permission.CAMERA
                )
                when (result) {
                    PermissionHelper.RequestResult.RationalNeeded -> {
                        this@MainActivity.runOnUiThread {
                            PermissionHelper.showRequestDialog(
                                this@MainActivity, Manifest.permission.CAMERA
                            )
                        }
                    }
                    else -> {
                        this@MainActivity.runOnUiThread {
                            PermissionHelper.showRequestDialog(
                                this@MainActivity, Manifest.permission.CAMERA
                            )
                        }
                    }
                }
            }

            if (!PermissionHelper.isGranted(
                    this@MainActivity, Manifest.permission.READ_PHONE_STATE
                )
            ) {
                val result = PermissionHelper.requestPermission(
                    this@MainActivity, Manifest.permission.READ_PHONE_STATE
                )
                when (result) {
                    PermissionHelper.RequestResult.RationalNeeded -> {
                        this@MainActivity.runOnUiThread {
                            PermissionHelper.showRequestDialog(
                                this@MainActivity, Manifest.permission.READ_PHONE_STATE
                            )
                        }
                    }
                    else -> {
                        this@MainActivity.runOnUiThread {
                            PermissionHelper.showRequestDialog(
                                this@MainActivity, Manifest.permission.READ_PHONE_STATE
                            )
                        }
                    }
                }
            }

            if (!PermissionHelper.isGranted(
                    this@MainActivity, Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                val result = PermissionHelper.requestPermission(
                    this@MainActivity, Manifest.permission.ACCESS_FINE_LOCATION
                )
                when (result) {
                    PermissionHelper.RequestResult.RationalNeeded -> {
                        this@MainActivity.runOnUiThread {
                            PermissionHelper.showRequestDialog(
                                this@MainActivity, Manifest.permission.ACCESS_FINE_LOCATION
                            )
                        }
                    }
                    else -> {
                        this@MainActivity.runOnUiThread {
                            PermissionHelper.showRequestDialog(
                                this@MainActivity, Manifest.permission.ACCESS_FINE_LOCATION
                            )
                        }
                    }
                }
            }

            // Coarse location is checked on its own, even when fine location was just handled.
            if (!PermissionHelper.isGranted(
                    this@MainActivity, Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                val result = PermissionHelper.requestPermission(
                    this@MainActivity, Manifest.permission.ACCESS_COARSE_LOCATION
                )
                when (result) {
                    PermissionHelper.RequestResult.RationalNeeded -> {
                        this@MainActivity.runOnUiThread {
                            PermissionHelper.showRequestDialog(
                                this@MainActivity, Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                        }
                    }
                    else -> {
                        this@MainActivity.runOnUiThread {
                            PermissionHelper.showRequestDialog(
                                this@MainActivity, Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the container without adding a back-stack entry. If the top fragment already has
     * the same class, nothing happens, so repeated navigation does not recreate the screen.
     */
    fun startFragment(fragment: Fragment, name: String) {
        runOnUiThread {
            val fragments = supportFragmentManager.fragments
            if (fragments.last()::class == fragment::class) return@runOnUiThread
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Adds the replacement to the back stack under name, so finishFragment can return to the
     * screen shown before. The same-class check applies here too.
     */
    fun startFragmentBS(fragment: Fragment, name: String) {
        runOnUiThread {
            val fragments = supportFragmentManager.fragments
            if (fragments.last()::class == fragment::class) return@runOnUiThread
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(name).commitAllowingStateLoss()
        }
    }

    /**
     * Pops the newest back-stack entry; if only startFragment was used, the stack is empty and
     * nothing changes.
     */
    fun finishFragment() {
        runOnUiThread {
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * Applies the kiosk policies only on API 23 and above.
     */
    private fun lockApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val isAdmin = isAdmin()
            setKioskPolicies(true, isAdmin)
        }
    }

    /**
     * Lets background callers remove the kiosk policies on the UI thread.
     */
    fun unlockAppInMainThread() {
        runOnUiThread {
            unlockApp()
        }
    }

    /**
     * Lets background callers reapply the kiosk policies on the UI thread.
     */
    fun lockAppInMainThread() {
        runOnUiThread {
            lockApp()
        }
    }

    /**
     * Removes the kiosk policies, then relaunches this activity with CLEAR_TOP and a boolean extra
     * set to false. On API levels below 23 it does nothing.
     */
    fun unlockApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val isAdmin = isAdmin()
            setKioskPolicies(false, isAdmin)
            val intent = Intent(applicationContext, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("pl.snowdog.kiosk.MainActivity", false)
            startActivity(intent)
        }
    }

    /**
     * True only when this package is the device owner. Any exception, including access to an
     * uninitialized DevicePolicyManager field, yields false.
     */
    fun isAdmin(): Boolean {
        return try {
            mDevicePolicyManager.isDeviceOwnerApp(packageName)
        } catch (ignored: Exception) {
            false
        }
    }

    /**
     * Restrictions, stay-on, update policy and keyguard need device owner and are skipped
     * otherwise. Lock task and immersive mode always run. Without device owner, startLockTask
     * falls back to screen pinning, which the user must confirm.
     */
    private fun setKioskPolicies(enable: Boolean, isAdmin: Boolean) {
        if (isAdmin) {
            setRestrictions(enable)
            enableStayOnWhilePluggedIn(enable)
            setUpdatePolicy(enable)
            setKeyGuardEnabled(enable)
        }
        setLockTask(enable, isAdmin)
        setImmersiveMode(enable)
    }

    /**
     * Each restriction catches its own error, so only a failure to change the status bar reaches
     * this catch.
     */
    private fun setRestrictions(disallow: Boolean) {
        try {
            setUserRestriction(UserManager.DISALLOW_SAFE_BOOT, disallow)
            setUserRestriction(UserManager.DISALLOW_FACTORY_RESET, disallow)
            setUserRestriction(UserManager.DISALLOW_ADD_USER, disallow)
            setUserRestriction(UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA, disallow)
            setUserRestriction(UserManager.DISALLOW_ADJUST_VOLUME, disallow)
            mDevicePolicyManager.setStatusBarDisabled(mAdminComponentName, disallow)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Adds the restriction when disallow is true and clears it otherwise; errors are ignored
     * either way.
     */
    private fun setUserRestriction(restriction: String, disallow: Boolean) {
        if (disallow) {
            try {
                mDevicePolicyManager.addUserRestriction(mAdminComponentName, restriction)
            } catch (ignored: Exception) {
            }
        } else {
            try {
                mDevicePolicyManager.clearUserRestriction(mAdminComponentName, restriction)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * AC, USB and wireless are 1, 2 and 4, so the setting becomes "7" and the screen stays on for
     * any charger. "0" turns that off again.
     */
    private fun enableStayOnWhilePluggedIn(active: Boolean) {
        if (active) {
            try {
                mDevicePolicyManager.setGlobalSetting(
                    mAdminComponentName, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, (
                            BatteryManager.BATTERY_PLUGGED_AC or BatteryManager.BATTERY_PLUGGED_USB or BatteryManager.BATTERY_PLUGGED_WIRELESS).toString()
                )
            } catch (ignored: Exception) {
            }
        } else {
            try {
                mDevicePolicyManager.setGlobalSetting(
                    mAdminComponentName, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, "0"
                )
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * For the device owner, this package is allow-listed before startLockTask so that lock task
     * starts without the pinning prompt. An empty array clears the allow-list on exit.
     */
    private fun setLockTask(start: Boolean, isAdmin: Boolean) {
        if (isAdmin) {
            try {
                mDevicePolicyManager.setLockTaskPackages(
                    mAdminComponentName, if (start) arrayOf(packageName) else arrayOf()
                )
            } catch (ignored: Exception) {
            }
        }
        if (start) {
            startLockTask()
        } else {
            stopLockTask()
        }
    }

    /**
     * The window is given in minutes after midnight, so 60 to 120 allows automatic system updates
     * only from 01:00 to 02:00 device time. Passing null removes the policy.
     */
    private fun setUpdatePolicy(enable: Boolean) {
        if (enable) {
            try {
                mDevicePolicyManager.setSystemUpdatePolicy(
                    mAdminComponentName, SystemUpdatePolicy.createWindowedInstallPolicy(60, 120)
                )
            } catch (ignored: Exception) {
            }
        } else {
            mDevicePolicyManager.setSystemUpdatePolicy(mAdminComponentName, null)
        }
    }

    /**
     * Makes ActivityChooseTime in this package the persistent default for the HOME intent.
     * Disabling clears every persistent preferred activity of this package.
     */
    private fun setAsHomeApp(enable: Boolean) {
        if (enable) {
            val intentFilter = IntentFilter(Intent.ACTION_MAIN)
            intentFilter.addCategory(Intent.CATEGORY_HOME)
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
            try {
                mDevicePolicyManager.addPersistentPreferredActivity(
                    mAdminComponentName, intentFilter, ComponentName(
                        packageName, ActivityChooseTime::class.java.name
                    )
                )
            } catch (ignored: Exception) {
            }
        } else {
            try {
                mDevicePolicyManager.clearPackagePersistentPreferredActivities(
                    mAdminComponentName, packageName
                )
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * The keyguard is disabled while kiosk mode is on, because the argument is inverted:
     * enable=true passes true to setKeyguardDisabled.
     */
    private fun setKeyGuardEnabled(enable: Boolean) {
        try {
            mDevicePolicyManager.setKeyguardDisabled(mAdminComponentName, !enable)
        } catch (ignored: Exception) {
        }
    }

    /**
     * When enabling, both bars are hidden in sticky immersive mode. When disabling, only the
     * layout flags are kept, so content still lays out behind the bars while the bars become
     * visible.
     */
    private fun setImmersiveMode(enable: Boolean) {
        if (enable) {
            val flags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            getWindow().getDecorView().setSystemUiVisibility(flags)
        } else {
            val flags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            getWindow().getDecorView().setSystemUiVisibility(flags)
        }
    }

    /**
     * Applies the same flags as enabled immersive mode and adds FLAG_FULLSCREEN. It runs on every
     * resume and whenever the bars reappear.
     */
    protected fun initFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        )
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * Delegates the start of the device session to the injected DeviceManager.
     */
    fun connectDevices() {
        deviceManager.initDeviceSession()
    }


    /**
     * While the account is blocked, the saver is stopped and hidden and the action bar is shown.
     * isShowingToolbar is set true in that case. Otherwise the saver and text are shown and the
     * action bar is hidden. The text is made the moving view before the animation resumes.
     */
    fun runScreenSaver() {
        runOnUiThread {
            if (ApplicationSettings.isBlocked) {
                findViewById<SaverFrameLayout>(R.id.saver).pause()
                findViewById<SaverFrameLayout>(R.id.saver).visibility = View.GONE
                supportActionBar?.show()
                isShowingToolbar = true
                findViewById<LinearLayout>(R.id.text).visibility = View.GONE
                return@runOnUiThread
            }

            findViewById<SaverFrameLayout>(R.id.saver).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.text).visibility = View.VISIBLE

            // Saved before hiding so the tap handler can restore it; a missing action bar counts
            // as hidden.
            isShowingToolbar = supportActionBar?.isShowing ?: false
            supportActionBar?.hide()
            findViewById<SaverFrameLayout>(R.id.saver).setMovingView(findViewById<LinearLayout>(R.id.text))
            findViewById<SaverFrameLayout>(R.id.saver).resume()
        }
    }

    /**
     * Shows a non-cancelable error dialog naming the stored login, unless the previous one is
     * still on screen.
     */
    fun showAnotherLoggedBanner() {
        runOnUiThread {
            if (anotherDialog?.isShowing == true) {
                return@runOnUiThread
            }
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Ошибка")
            builder.setMessage("Учётная запись ${ApplicationSettings.calvalixAccountLogin} авторизована на другом устройстве")

            builder.setPositiveButton("OK") { dialog, which ->
                dialog.dismiss()
            }
            builder.setCancelable(false)
            anotherDialog = builder.show()
        }
    }

    /**
     * Shared by every setClock call. It is used only inside runOnUiThread, so all access stays on
     * the UI thread.
     */
    val formatter = SimpleDateFormat("HH:mm")

    /**
     * The time zone is reread on each call, so a changed zone takes effect on the next tick. For
     * example, with "Europe/Moscow" (UTC+3), 09:05 UTC shows "12:05". The value goes to the
     * activity clock and, if ActivityChooseTime is on top, to that screen as well.
     */
    fun setClock() {
        runOnUiThread {
            formatter.timeZone = TimeZone.getTimeZone(ApplicationSettings.timeZone)
            val timeS = formatter.format(Date(TimeProvider.getUnixTimestampFull()))
            findViewById<TextView>(R.id.clock).text = timeS
            val fragments = supportFragmentManager.fragments
            if (fragments.last() is ActivityChooseTime) {
                val fragment = fragments.last() as ActivityChooseTime
                fragment.setClock(timeS)
            }
        }
    }

    /**
     * Always clears the account login flag, but leaves the screen only if the account screen is on
     * top; onBackPressed then goes to the main view.
     */
    fun exitAccountSettings() {
        ApplicationSettings.isAccountLogin = false
        val fragments = supportFragmentManager.fragments
        when (fragments.last()) {
            is ActivityCalvalixAccount -> {
                onBackPressed()
            }
        }
    }

    /**
     * Clears the settings login flag and leaves only if the admin panel is on top.
     */
    fun exitSettings() {
        ApplicationSettings.isSettingsLogin = false
        val fragments = supportFragmentManager.fragments
        when (fragments.last()) {
            is ActivityAdminPanel -> {
                onBackPressed()
            }
        }
    }

    /**
     * Clears the users login flag and leaves only if the employees list is on top.
     */
    fun exitUserSettings() {
        ApplicationSettings.isUsersLogin = false
        val fragments = supportFragmentManager.fragments
        when (fragments.last()) {
            is ActivityEmployeesList -> {
                onBackPressed()
            }
        }
    }

    /**
     * Clears the service flag and leaves whichever of the four admin screens is on top.
     */
    fun exitServiceMode() {
        ApplicationSettings.isServiceLogin = false
        val fragments = supportFragmentManager.fragments
        when (fragments.last()) {
            is ActivityCalvalixAccount -> {
                onBackPressed()
            }
            is ActivityAdminPanel -> {
                onBackPressed()
            }
            is ActivityEmployeesList -> {
                onBackPressed()
            }
            is ActivityService -> {
                onBackPressed()
            }
        }
    }

    /**
     * When blocked, the saver is hidden and the overlay shows the login in its text and on the
     * exit button. Otherwise the overlay is hidden.
     */
    fun checkBlocked() {
        runOnUiThread {
            if (ApplicationSettings.isBlocked) {
                findViewById<SaverFrameLayout>(R.id.saver).visibility = View.GONE
                findViewById<FrameLayout>(R.id.blocked).visibility = View.VISIBLE
                findViewById<TextView>(R.id.blockedText).text =
                    "Учётная запись ${ApplicationSettings.calvalixAccountLogin} заблокирована"
                findViewById<MaterialButton>(R.id.exitButton).text =
                    "Выйти из учётной записи ${ApplicationSettings.calvalixAccountLogin}"
            } else {
                findViewById<FrameLayout>(R.id.blocked).visibility = View.GONE
            }
        }
    }
}
