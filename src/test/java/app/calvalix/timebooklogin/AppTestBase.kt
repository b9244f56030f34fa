package app.calvalix.timebooklogin

import app.calvalix.timebooklogin.view.MainActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

/**
 * Starts MainActivity as a launcher would. Frames run only as the clock moves (the screens' endless
 * animations would otherwise keep the main looper busy forever). Each test gets a fresh ApplicationMain from Robolectric,
 * but the process stays: after each test the activity is closed (its screens stop their polling
 * loops), the tick thread is stopped, and EventBus's default instance (which ApplicationSetup may
 * install only once per process) is cleared.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    private val started = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun pauseFrames() {
        ShadowChoreographer.setPaused(true)
    }

    protected fun startApp(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).also { started += it }.setup().get()

    @After
    fun endApp() {
        started.forEach { it.pause().stop().destroy() }
        ApplicationMain.stopSchedulers()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }
}
