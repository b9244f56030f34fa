/*
 * Bootstraps the process: onCreate initializes Firebase, Tempo with an SNTP and a GPS time source,
 * settings, file logging, the time provider and the Dagger component, then installs activity
 * lifecycle callbacks and a chained uncaught-exception handler. The companion object exposes the
 * single Application instance through static accessors, which return null until the constructor
 * has run. A TickProvider drives taskListener, whose callbacks update the clock, start sync
 * services, start the screen saver and leave timed-out admin modes on the MainActivity that the
 * lifecycle callbacks track. checkSchedulerWatchdog rebuilds and restarts the TickProvider when
 * its watchdog timestamp goes stale.
 */
package app.calvalix.timebooklogin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode

import androidx.appcompat.app.AppCompatDelegate

import app.calvalix.timebooklogin.core.ShortLogs
import app.calvalix.timebooklogin.core.Supabase
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.infrastructure.dependencyinjection.ApplicationComponent
import app.calvalix.timebooklogin.infrastructure.dependencyinjection.ApplicationSetup
import app.calvalix.timebooklogin.infrastructure.dependencyinjection.DaggerApplicationComponent
import app.calvalix.timebooklogin.platform.services.MyServiceManager
import app.calvalix.timebooklogin.platform.services.SyncServerIntentService
import app.calvalix.timebooklogin.platform.services.TickProvider
import app.calvalix.timebooklogin.platform.services.TrackIntentService
import app.calvalix.timebooklogin.view.MainActivity

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.tempo.Tempo
import io.tempo.schedulers.WorkManagerScheduler
import io.tempo.time_sources.AndroidGPSTimeSource
import io.tempo.time_sources.SlackSntpTimeSource

import kotlin.math.abs

private const val ACTIVITY_LOG_TAG = "ACTIVITY_LIFECYCLE"


class ApplicationMain : Application() {

    /**
     * Created during construction, which runs on the main thread, so the no-argument Handler binds
     * to the main Looper.
     */
    val handler = Handler()
    var firebaseAnalytics: FirebaseAnalytics? = null
    var tickProvider: TickProvider? = null
    /**
     * Set and cleared by the lifecycle callbacks registered in onCreate, so it is null whenever no
     * MainActivity exists.
     */
    var mainActivity: MainActivity? = null
    /**
     * Timestamp from TimeProvider of the last recorded touch; null until onCreate or
     * setLastTouchTime fills it.
     */
    var lastTouchTime: Long? = null
    var callbacks: Application.ActivityLifecycleCallbacks? = null

    init {
        // Publishes the instance for the companion's static accessors; this runs during
        // construction, before onCreate.
        instance = this
    }

    companion object {

        private var instance: ApplicationMain? = null
        private var appComponent: ApplicationComponent? = null
        fun applicationContext(): Context? = instance?.applicationContext
        fun analytics(): FirebaseAnalytics? = instance?.firebaseAnalytics
        fun handler(): Handler? = instance?.handler

        fun appComponent(): ApplicationComponent? = appComponent

        fun mainActivity(): MainActivity? = instance?.mainActivity
        private var currentlyIdentifying = false
        fun isCurrentlyIdentifying() = currentlyIdentifying

        /**
         * Falls back to the current time when no touch is recorded, so the idle interval computed
         * from it is zero and the screen saver does not start.
         */
        fun getLastTouchTime(): Long = instance?.lastTouchTime ?: TimeProvider.getUnixTimestampFull()
        fun setLastTouchTime() {
            instance?.lastTouchTime = TimeProvider.getUnixTimestampFull()
        }

        fun setCurrentlyIdentifying(yes: Boolean) {
            currentlyIdentifying = yes
        }

        /**
         * Stops and drops the provider, so the next subSchedulers builds a fresh one rather than
         * restarting the stopped instance.
         */
        fun stopSchedulers() {
            if (instance == null) return
            instance?.tickProvider?.stop()
            instance?.tickProvider = null
        }

        fun checkSchedulerWatchdog() {
            if (instance == null) return
            if (instance?.tickProvider == null) {
                subSchedulers()
                return
            }
            // The watchdog is compared against System.currentTimeMillis, and abs makes a gap of 30
            // s or more in either direction stale; for example, now 100000 and watchdog 65000 give
            // 35000 and force a restart.
            val now = System.currentTimeMillis()
            val lastWatchdog = instance?.tickProvider?.watchdog ?: 0L
            val diff = abs(now - lastWatchdog)
            if (diff >= 30000L) {
                log.e("ACTION_SYNC", "RESTART SCHEDULERS")
                try {
                    stopSchedulers()
                    subSchedulers()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        fun subSchedulers() {
            if (instance == null) return
            // Reuses the provider created in onCreate when present, and calls start with
            // taskListener only when it is not active, so a call while it runs leaves it
            // untouched.
            if (instance?.tickProvider == null) instance?.tickProvider = TickProvider()
            val active = instance?.tickProvider?.isActive ?: false
            if (!active) instance?.tickProvider?.start(instance?.taskListener)
        }
    }


    override fun onCreate() {
        super.onCreate()

        // Firebase is initialized first because the Analytics and Crashlytics instances are
        // fetched from it further down.
        FirebaseApp.initializeApp(this)

        //set tempo
        Tempo.initialize(
            application = this,
            timeSources = listOf(
                SlackSntpTimeSource(),
                AndroidGPSTimeSource(this)
            ),
            scheduler = WorkManagerScheduler(periodicIntervalMinutes = 60L)
        )


        //работа с векторными изображениями
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        //tick provider
        tickProvider = TickProvider()

        //analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics?.setAnalyticsCollectionEnabled(true)

        //настройки
        ApplicationSettings.initialize(this)
        // Runs after ApplicationSettings.initialize because the size limit and flag passed here
        // are read from those settings.
        log.startLoggingToFile(
            context = this,
            maxFileInMb = ApplicationSettings.maxLogSizeMb,
            renewLogs = ApplicationSettings.appendLogs
        )

        //time provider
        TimeProvider.initialize(applicationContext)

        //dependency injection
        appComponent =
            DaggerApplicationComponent.builder()
                .applicationSetup(ApplicationSetup(this)).build()

        //changed screen callbacks
        callbacks = object : Application.ActivityLifecycleCallbacks {
            // Keeps mainActivity pointing at the live MainActivity; onActivityDestroyed clears it,
            // and other activities leave it unchanged.
            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
                if (activity is MainActivity) this@ApplicationMain.mainActivity = activity
            }

            // Each start goes to the file log and to ShortLogs with the activity's simple class
            // name.
            override fun onActivityStarted(activity: Activity?) {
                log.d(ACTIVITY_LOG_TAG, "${activity?.javaClass?.simpleName} started")
                ShortLogs.add("Открыт экран ${activity?.javaClass?.simpleName}")
            }

            override fun onActivityResumed(activity: Activity?) {}

            override fun onActivityPaused(activity: Activity?) {}

            override fun onActivityStopped(activity: Activity?) {
                log.d(ACTIVITY_LOG_TAG, "${activity?.javaClass?.simpleName} stopped")
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

            override fun onActivityDestroyed(activity: Activity?) {
                if (activity is MainActivity) this@ApplicationMain.mainActivity = null
            }
        }
        unregisterActivityLifecycleCallbacks(callbacks)
        registerActivityLifecycleCallbacks(callbacks)

        // permitAll lifts every StrictMode thread check, so disk and network access on the main
        // thread is not flagged.
        StrictMode.setThreadPolicy(
            StrictMode.ThreadPolicy.Builder().permitAll().build()
        )

        // Captured before any change so that ExceptionHandler can still delegate to the handler
        // the process started with.
        val defaultHandler: Thread.UncaughtExceptionHandler?
        defaultHandler =
            Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler { t: Thread, e: Throwable -> })
        // Tags crash reports with the account login from settings, so this must follow
        // ApplicationSettings.initialize.
        FirebaseCrashlytics.getInstance().setUserId(ApplicationSettings.calvalixAccountLogin)

        //окончательно переопределяем дефолтный обработчик исключений
        val fabricExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The final handler receives the original handler, the one in place after the Crashlytics
        // call, and this Application.
        Thread.setDefaultUncaughtExceptionHandler(
            ExceptionHandler(
                defaultHandler,
                fabricExceptionHandler,
                this
            )
        )

        //ставим дату последнего тача по экрану
        if (lastTouchTime == null) setLastTouchTime()
    }


    /**
     * Callbacks that the TickProvider invokes once subSchedulers starts it; they read settings and
     * MainActivity afresh on every tick.
     */
    val taskListener = object : TickProvider.TickListener {

        // Call counter for syncSupabase; it wraps back to zero past 100000.
        var sypaSyncCounter = 0

        override fun syncMarks() {

            // The clock updates on every tick even without account credentials; everything after
            // the check below is skipped when either credential is empty.
            mainActivity()?.setClock()

            if (ApplicationSettings.calvalixAccountLogin.isEmpty() || ApplicationSettings.calvalixAccountPassword.isEmpty()) {
                return
            }
            //запускаем сервис синхронизации в каждом тике
            try {
                Intent(applicationContext, TrackIntentService::class.java).also {
                    it.action = "app.calvalix.timebooklogin.ACTION_SYNC_TRACK"
                    // Failures to start the service are logged, so a tick never throws from
                    // here.
                    applicationContext.startService(it)
                }
            } catch (e: Exception) {
                log.e("ACTION_SYNC", e)
            }


            //синхронизируем девайсы
            mainActivity()?.connectDevices()


            //пытаемся отключить экран
            val time = TimeProvider.getUnixTimestampFull()
            val lastTouchTime = getLastTouchTime()
            // Converts the minutes from settings to milliseconds, so 3 gives 180000; the screen
            // saver starts once more than that has passed since the last touch.
            val screenSaverTimeout = ApplicationSettings.screenSaverTimeout * 60 * 1000
            if ((time - lastTouchTime) > screenSaverTimeout) {
                mainActivity()?.runScreenSaver()
            }

            //проверка блокировки устройства
            mainActivity()?.checkBlocked()

            //если в режиме настроек и прошло 5 минут, то выходим
            if (ApplicationSettings.isAccountLogin && ((time - ApplicationSettings.accountLoginStart) >= 5 * 60 * 1000)) {
                // Account, settings and users modes each end 5 * 60 * 1000 = 300000 ms after their
                // start timestamps; service mode below uses 3600000 ms.
                mainActivity?.exitAccountSettings()
            }
            if (ApplicationSettings.isSettingsLogin && ((time - ApplicationSettings.settingsLoginStart) >= 5 * 60 * 1000)) {
                mainActivity?.exitSettings()
            }
            if (ApplicationSettings.isUsersLogin && ((time - ApplicationSettings.usersLoginStart) >= 5 * 60 * 1000)) {
                mainActivity?.exitUserSettings()
            }
            // выходим из служебного режима каждый час
            if (ApplicationSettings.isServiceLogin && ((time - ApplicationSettings.serviceLoginStart) >= 60 * 60 * 1000)) {
                mainActivity?.exitServiceMode()
            }

            //если истекло время запроса отчетов, то снова разрешаем отправлять запросы
            Supabase.resetReports()
        }

        // Starts SyncServerIntentService only when MyServiceManager reports none running, so a
        // tick during a running server sync starts nothing.
        override fun syncDatabase() {
            if (ApplicationSettings.calvalixAccountLogin.isEmpty() || ApplicationSettings.calvalixAccountPassword.isEmpty()) {
                return
            }
            //запускаем сервис синхронизации в каждом тике
            try {
                //синхронизация с серваком
                if (!MyServiceManager.isSyncServiceRunning) {
                    Intent(applicationContext, SyncServerIntentService::class.java).also {
                        it.action = "app.calvalix.timebooklogin.ACTION_SYNC_SERVER"
                        applicationContext.startService(it)
                    }
                }
            } catch (e: Exception) {
                log.e("ACTION_SYNC", e)
            }
        }

        override fun syncSupabase() {
            // Post-increment means Supabase.sync runs when the value before incrementing is a
            // multiple of supaSyncMins; with 5, calls 1, 6 and 11 sync. A zero supaSyncMins makes
            // % throw ArithmeticException.
            if (sypaSyncCounter++ % ApplicationSettings.supaSyncMins == 0) Supabase.sync()
            // The reset keeps the counter far below Int overflow, and the next call then sees 0
            // and syncs.
            if (sypaSyncCounter > 100000) sypaSyncCounter = 0
        }
    }


}
