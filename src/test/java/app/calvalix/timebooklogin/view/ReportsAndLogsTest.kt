package app.calvalix.timebooklogin.view

import android.view.View
import android.widget.TextView
import app.calvalix.timebooklogin.AppTestBase
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.StubServerRule
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.Database
import app.calvalix.timebooklogin.host.HostCamera
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** Problem reports of a failed check-in within the day's limit, and the remote debugger's log lines. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportsAndLogsTest : AppTestBase() {
    @get:Rule
    val server = StubServerRule()

    @Before
    fun quickTicks() {
        // A tick every 2 s, so the daily counter reset below happens within the 15 s wait.
        ApplicationSettings.tickPeriod = 2000
    }

    @Test
    fun aCodeThatIsNoEmployeesSendsAProblemReportUntilTheDaysLimit() {
        server.edit("accounts.json", "\"photo\"" to "\"qr\"")
        ApplicationSettings.recoType = 1
        ApplicationSettings.verificationTimeout = 3000
        val activity = startWithAccount(server)
        assertTrue(pumpUntil(60) { Database.dao().getCount() == 2 && activity.mDatabaseUpdateManager.syncInProgress.value == false })
        // A code that is no employee's UUID, so every attempt is refused as not found.
        HostCamera.show(qrPicture("visitor-pass-17"))

        val problems = File(server.data, "problems.json")
        // Counts "problem" keys in the server's file; 0 before any report arrives.
        fun reports() = if (problems.exists()) Regex("\"problem\"\\s*:").findAll(problems.readText()).count() else 0
        fun attempt(reportsAfter: Int) {
            activity.findViewById<View>(R.id.button_start_work).performClick()
            // One report a day, as the remote config would set it (its fetch puts its default back now and then).
            assertTrue("${activity.screen()}", pumpUntil(30) { ApplicationSettings.sendProblemsPerDay = 1; activity.screen() is ActivityUserNotFound })
            pumpUntil(10) { reports() >= reportsAfter }
            pumpUntil(2) { false } // a report over the limit would come meanwhile
            assertEquals(reportsAfter, reports())
            activity.findViewById<View>(R.id.close)?.performClick() // or its own 5 s close
            assertTrue(pumpUntil(10) { activity.screen() is ActivityChooseTime })
        }
        attempt(1)
        val text = problems.readText()
        assertTrue(text, text.contains("qr_not_found") && text.contains("QR: visitor-pass-17"))
        val image = Regex("\"image\"\\s*:\\s*\"([^\"]+)\"").find(text)!!.groupValues[1]
        assertTrue(File(server.data, image).length() > 0)

        // A second attempt on the same day: the limit of one keeps the count at 1.
        attempt(1)
        // Moves the last reset 25 h back (90,000,000 ms), more than a day, so the next tick resets
        // the counters.
        ApplicationSettings.lastCountersResetTime = TimeProvider.getUnixTimestampFull() - 25 * 3600 * 1000L
        // The reset stamps the current time, which lies within the last hour.
        assertTrue(pumpUntil(15) { ApplicationSettings.lastCountersResetTime > TimeProvider.getUnixTimestampFull() - 3600 * 1000L })
        attempt(2)
    }

    @Test
    fun tenTapsOnTheLogoServeTheLogLinesOnPort8080() {
        val activity = startWithAccount(server)
        // Any failure to connect gives "", so an empty result means nothing is served.
        fun served() = runCatching { URL("http://127.0.0.1:8080/").readText() }.getOrDefault("")
        fun tenTaps() = repeat(10) { activity.findViewById<View>(R.id.promo_logo_container).performClick() }
        tenTaps() // by anyone at the kiosk: nothing served
        // Ten taps before the service login must serve nothing for 3 s.
        assertFalse(pumpUntil(3) { served().isNotEmpty() })

        // After the service password login, back on the choose screen
        activity.findViewById<View>(R.id.open_admin_view_button).performClick()
        assertTrue(pumpUntil(10) { activity.screen() is ActivityService })
        activity.findViewById<View>(R.id.service).performClick()
        assertTrue(pumpUntil(10) { activity.screen() is ActivityAdminEnter })
        pumpUntil(1) { false }
        activity.findViewById<TextView>(R.id.password).text = "SerVicE_calvalix"
        activity.findViewById<View>(R.id.enter).performClick()
        assertTrue(pumpUntil(10) { activity.screen() is ActivityService })
        activity.onBackPressed()
        assertTrue(pumpUntil(10) { activity.screen() is ActivityChooseTime && activity.screen()!!.isResumed })
        tenTaps()
        var text = ""
        // The HTTP lines of the app's sync with this test's server, so the lines are this run's
        assertTrue(pumpUntil(30) { text = served(); text.contains(server.url) })
        assertTrue(text, text.contains("MainActivity started"))
    }
}
