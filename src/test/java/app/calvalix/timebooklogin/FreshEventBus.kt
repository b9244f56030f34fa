package app.calvalix.timebooklogin

import org.greenrobot.eventbus.EventBus
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * ApplicationSetup may install EventBus's default instance only once per process, and Robolectric
 * creates a fresh ApplicationMain for each test in the same process: the default is cleared just
 * before each one, after any late background use by the last test's app.
 */
class FreshEventBus : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // defaultInstance is a private static field, so only reflection can reach it; the null
        // receiver works because the field is static.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }
}
