/*
 * Runs a check-in by QR code against the server rule's files. Each test first edits accounts.json,
 * then signs in and waits until the local database holds two rows, and checks the recognition type
 * that the sync left. It then shows a picture to the host camera, taps start-work, and waits first
 * for the user-found screen and then for a marks/marks.jsonl file on the server.
 */
package app.calvalix.timebooklogin.view

import android.view.View
import app.calvalix.timebooklogin.AppTestBase
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.StubServerRule
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.Database
import app.calvalix.timebooklogin.host.HostCamera
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** Check-in by an employee's QR code when the server's sync sets recognition by QR. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrCheckInTest : AppTestBase() {
    @get:Rule
    val server = StubServerRule()

    @Test
    fun anEmployeesQrCodeMarksThatEmployee() {
        // Replaces "photo" with "qr" and turns send_photo off before the app signs in. The
        // assertion below expects this pair to give recoType 1, while the next test, which makes
        // only the first replacement, expects 2.
        server.edit("accounts.json", "\"photo\"" to "\"qr\"", "\"send_photo\": true" to "\"send_photo\": false")
        // The lambda is the wait condition: two rows in the local database.
        val activity = signedInOnTheChooseScreen(server) { Database.dao().getCount() == 2 }
        assertEquals(1, ApplicationSettings.recoType)

        HostCamera.show(qrPicture("5c2d9e77-8b40-4f3a-a1c6-2e9d7b4f5a02"))
        activity.findViewById<View>(R.id.button_start_work).performClick()
        // pumpUntil takes a limit and a condition and returns whether the condition came true. The
        // mark file is waited for separately, with a longer limit, after the screen has changed.
        assertTrue(pumpUntil(30) { activity.screen() is ActivityUserFound })
        val marks = File(server.data, "marks/marks.jsonl")
        assertTrue(pumpUntil(60) { marks.exists() })
        // The match is on the exact compact text, with no space after the colon.
        assertTrue(marks.readText().contains("\"employee_uuid\":\"5c2d9e77-8b40-4f3a-a1c6-2e9d7b4f5a02\""))
    }

    @Test
    fun inQrThenFaceModeTheCodesEmployeeIsMarkedWithTheFacesPhoto() {
        val petrova = "5c2d9e77-8b40-4f3a-a1c6-2e9d7b4f5a02"
        server.edit("accounts.json", "\"photo\"" to "\"qr\"")
        val activity = signedInOnTheChooseScreen(server) { Database.dao().getCount() == 2 }
        assertEquals(2, ApplicationSettings.recoType)

        // Petrova holds her code below her face: the code names her, the face that follows is the mark's photo
        val photos = File(System.getProperty("project.root", "."), "stubs/server/example/photos")
        HostCamera.show(qrPicture(petrova, File(photos, "petrova.png")))
        activity.findViewById<View>(R.id.button_start_work).performClick()
        assertTrue(pumpUntil(30) { activity.screen() is ActivityUserFound })
        val marks = File(server.data, "marks/marks.jsonl")
        assertTrue(pumpUntil(60) { marks.exists() })
        // single() also fails the test if more than one mark line was written.
        val mark = marks.readLines().single()
        assertTrue(mark, mark.contains("\"employee_uuid\":\"$petrova\""))
        // Takes the photo name out of the mark. For a line holding "photo":"a.jpg" it gives a.jpg,
        // which must then be a non-empty file under marks/ on the server.
        val photo = Regex("\"photo\":\"([^\"]+)\"").find(mark)!!.groupValues[1]
        assertTrue(File(server.data, "marks/$photo").length() > 0)
    }
}
