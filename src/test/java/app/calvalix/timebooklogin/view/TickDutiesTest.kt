/*
 * Runs the main screen with a 500 ms tick and checks what the ticks do. These are: the screen
 * saver after its timeout, the blocked overlay and its password logout, the log upload to the
 * server's storage/logs, and leaving the admin panel once the settings login is five minutes old.
 * The time-based tests move a setting instead of waiting out real time.
 */
package app.calvalix.timebooklogin.view

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.calvalix.timebooklogin.AppTestBase
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.StubServerRule
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.host.HostScreen
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What the tick does on the main screen, and "send logs" to the stand-in server. */
class TickDutiesTest : AppTestBase() {
    @get:Rule
    val server = StubServerRule()

    @Before
    fun quickTicks() {
        // Runs before each test, so every test sees ticks 500 ms apart.
        ApplicationSettings.tickPeriod = 500
    }

    @Test
    fun theScreenSaverComesAfterTheTimeoutAndATapHidesIt() {
        // With a timeout of 0 the saver is due at once, so it should appear within the 10 s wait.
        ApplicationSettings.screenSaverTimeout = 0
        val activity = startWithAccount(server)
        val saver = activity.findViewById<View>(R.id.saver)
        assertTrue(pumpUntil(10) { saver.visibility == View.VISIBLE })
        // Raised to 5 before the tap, so that ticks during the 1 s wait after the tap do not bring
        // the saver straight back.
        ApplicationSettings.screenSaverTimeout = 5
        HostScreen.tap(saver) // a finger's tap: the touch time, then the saver's click
        pumpUntil(1) { false }
        assertEquals(View.GONE, saver.visibility)
    }

    @Test
    fun aBlockedAccountShowsTheOverlayWhoseExitLogsOutWithThePassword() {
        val activity = startWithAccount(server)
        // Set after the start, so the overlay must come from a tick noticing the flag.
        ApplicationSettings.isBlocked = true
        assertTrue(pumpUntil(10) { activity.findViewById<View>(R.id.blocked).visibility == View.VISIBLE })
        assertEquals("Учётная запись tablet1 заблокирована", activity.findViewById<TextView>(R.id.blockedText).text.toString())

        activity.findViewById<View>(R.id.exitButton).performClick()
        // Two dialogs in turn: the first takes the account's password, secret1, and the positive
        // button of the next one confirms.
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        ask.input().setText("secret1")
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The logout ends on the enter screen with the stored login cleared.
        assertTrue(pumpUntil(10) { activity.screen() is ActivityCalvalixEnter })
        assertEquals("", ApplicationSettings.calvalixAccountLogin)
    }

    @Test
    fun sendLogsUploadsTheLogWithTheDeviceSummary() {
        val activity = startWithAccount(server)
        activity.findViewById<View>(R.id.send_logs).performClick()
        val logs = File(server.data, "storage/logs")
        // listFiles() gives null while the folder does not yet exist, hence the comparison with
        // true.
        assertTrue(pumpUntil(30) { logs.listFiles()?.isNotEmpty() == true })
        // Exactly one upload is allowed. Its name must start with the account login and an
        // underscore.
        val uploaded = logs.listFiles()!!.single()
        assertTrue(uploaded.name.startsWith("tablet1_"))
        val text = uploaded.readText()
        assertTrue(text.contains("DeviceInfo") && text.contains("ApplicationSettings2"))
        // The toast text is matched exactly, including the "(2)".
        assertTrue(pumpUntil(5) { ShadowToast.getTextOfLatestToast() == "Информация отправлена разработчикам (2)" })
    }

    @Test
    fun theTickLeavesSettingsFiveMinutesAfterTheLogin() {
        val activity = startWithAccount(server)
        ApplicationSettings.isSettingsLogin = true
        ApplicationSettings.settingsLoginStart = TimeProvider.getUnixTimestampFull()
        activity.adminLogined(1)
        assertTrue(pumpUntil(10) { activity.screen() is ActivityAdminPanel })
        // Two seconds is about four ticks at 500 ms, and the panel must still be open afterwards.
        pumpUntil(2) { false }
        assertTrue(activity.screen() is ActivityAdminPanel) // still within its time
        // Moves the start back 300,000 ms, so the next tick finds the login five minutes old.
        // Within 10 s it must return to the choose screen and clear isSettingsLogin.
        ApplicationSettings.settingsLoginStart -= 5 * 60 * 1000
        assertTrue(pumpUntil(10) { activity.screen() is ActivityChooseTime })
        assertEquals(false, ApplicationSettings.isSettingsLogin)
    }
}
