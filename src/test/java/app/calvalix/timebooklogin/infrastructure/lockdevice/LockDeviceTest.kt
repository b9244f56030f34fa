/*
 * Checks that, with the lock device type set to 2, an employee-detected event posted on the
 * EventBus makes the lock receive an open command and then a close command. The @Before step
 * resets HostLock and stores an account login, password and device type before any test starts the
 * app. Each test attaches one transport, either a paired Bluetooth lock or an attached USB lock,
 * then posts the event and reads the commands that HostLock recorded.
 */
package app.calvalix.timebooklogin.infrastructure.lockdevice

import app.calvalix.timebooklogin.AppTestBase
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.host.HostLock
import app.calvalix.timebooklogin.infrastructure.events.UserDetectedEvent
import app.calvalix.timebooklogin.model.User
import app.calvalix.timebooklogin.view.ActivityChooseTime
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** A recognised employee drives a lock of type 2 (open, then close after the delay). */
class LockDeviceTest : AppTestBase() {

    @Before
    fun lockOfType2() {
        HostLock.reset()
        ApplicationSettings.calvalixAccountLogin = "tablet1"
        ApplicationSettings.calvalixAccountPassword = "secret1"
        ApplicationSettings.usbDeviceType = 2
    }

    /** As the success screen does. */
    private fun employeeDetected() =
        EventBus.getDefault().post(UserDetectedEvent(User().apply { name = "Anna Lock"; cardNumber = 1234567 }))

    private fun openedThenClosed(via: String) {
        // Polls until the close command, "bt 1" or "usb 1", appears among the recorded commands;
        // if it never comes, the failure message lists every recorded command.
        assertTrue(HostLock.received.toString(), pumpUntil(20) { "$via 1" in HostLock.received })
        // The first entry may hold several commands joined by commas, so only the text before its
        // first comma has to be the open command.
        assertEquals("$via 0", HostLock.received.first().substringBefore(",")) // an open, maybe repeated
        assertEquals("$via 1", HostLock.received.last())
    }

    @Test
    fun bluetoothLockOpensThenCloses() {
        HostLock.pairBluetooth()
        val screen = startApp().supportFragmentManager.findFragmentById(R.id.container) as ActivityChooseTime
        // The event is posted only once the Bluetooth client reports a connection, so the open
        // command has a link to travel over.
        assertTrue("connected", pumpUntil(20) { screen.bluetoothClient.isDeviceConnected() })
        employeeDetected()
        openedThenClosed("bt")
    }

    @Test
    fun usbLockOpensThenCloses() {
        HostLock.attachUsb(RuntimeEnvironment.getApplication())
        startApp()
        employeeDetected()
        openedThenClosed("usb")
    }
}
