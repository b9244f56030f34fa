/*
 * Covers QR check-in and the candidate picker against StubServerRule's server. The QR tests edit
 * accounts.json so the account recognises by QR, sends no photo and does not sync employees. They
 * then wait until the settings show recoType 1 with syncing off, so every verdict comes from the
 * server. The candidates test gives the second employee the first one's photo, so one face matches
 * two people and the many-choice dialog lists both.
 */
package app.calvalix.timebooklogin.view

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.shadows.ShadowDialog

/** QR of an employee the tablet does not hold, sent to the server; picking oneself among candidates. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrAndCandidatesTest : AppTestBase() {
    @get:Rule
    val server = StubServerRule()

    private val ivanov = "0b6f3a52-4a1e-4c1b-9d0e-6f7a1c2b3d01"
    private val petrova = "5c2d9e77-8b40-4f3a-a1c6-2e9d7b4f5a02"
    /**
     * A getter, so each use builds the path from server.data at the time it is read.
     */
    private val marks get() = File(server.data, "marks/marks.jsonl")

    @Test
    fun aQrCodeUnknownHereIsMarkedByTheServerWhenEmployeesAreNotSynced() {
        // Each pair is a text in accounts.json and its replacement: photo recognition becomes qr,
        // and photo sending and employee sync are switched off.
        server.edit("accounts.json", "\"photo\"" to "\"qr\"", "\"send_photo\": true" to "\"send_photo\": false",
            "\"sync_employees\": true" to "\"sync_employees\": false")
        val activity = signedInOnTheChooseScreen(server) { !ApplicationSettings.syncEmployees && ApplicationSettings.recoType == 1 }
        // With sync off nothing is stored locally, so the QR must be resolved by the server.
        assertEquals(0, Database.dao().getCount())

        HostCamera.show(qrPicture(ivanov))
        activity.findViewById<View>(R.id.button_start_work).performClick()
        assertTrue(pumpUntil(30) { activity.screen() is ActivityUserFound })
        // The server took the mark at once (track); nothing waits here for a later upload.
        val mark = marks.readLines().single()
        assertTrue(mark, mark.contains("\"employee_uuid\":\"$ivanov\"") && mark.contains("\"result\":\"accepted\""))
        // The server took the mark during the attempt, so the local marks table stays empty.
        assertEquals(0, Database.dao().getMarks().size)
    }

    @Test
    fun aQrAttemptThatMarksNobodyShowsWhyOnTheNotFoundScreen() {
        server.edit("accounts.json", "\"photo\"" to "\"qr\"", "\"send_photo\": true" to "\"send_photo\": false",
            "\"sync_employees\": true" to "\"sync_employees\": false")
        val activity = signedInOnTheChooseScreen(server) { !ApplicationSettings.syncEmployees && ApplicationSettings.recoType == 1 }
        fun refusal(picture: File, field: Int = R.id.problem_solution): String {
            HostCamera.show(picture)
            // After each refusal the choose screen returns, and the button needs its listener
            // before a click counts.
            assertTrue(pumpUntil(10) { activity.findViewById<View>(R.id.button_start_work).hasOnClickListeners() })
            activity.findViewById<View>(R.id.button_start_work).performClick()
            assertTrue(pumpUntil(40) { activity.screen() is ActivityUserNotFound })
            // The field is read before the screen's timer goes back to the choose screen.
            val text = activity.findViewById<TextView>(field).text.toString()
            assertTrue(pumpUntil(20) { activity.screen() is ActivityChooseTime }) // its own timer goes back
            return text
        }

        // A picture without a code times out, with the text in problem_description; the other
        // cases read problem_solution.
        assertEquals("QR-код не найден или не верный", refusal(blankPicture(), R.id.problem_description)) // timed out
        assertEquals("QR-код недействителен", refusal(qrPicture("9e1a4c3b-2d5f-4e6a-8b7c-0f1e2d3c4b03"))) // fired
        // Adds an accounts list holding only tablet2 after a not-fired flag, so the next QR's
        // employee is not allowed on tablet1.
        server.edit("employees.json", "\"fired\": false," to "\"fired\": false, \"accounts\": [\"tablet2\"],")
        assertEquals("Данным QR-кодом не доступна отметка на этом устройстве", refusal(qrPicture(ivanov)))
        // The server logged the two refused attempts with their reasons, while the timed-out
        // attempt sent nothing.
        assertEquals(listOf("This employee is fired", "This employee is not allowed on the specified tablet"),
            marks.readLines().map { it.substringAfter("\"result\":\"").substringBefore('"') })
        server.stop()
        // With the server stopped, the refusal shows the no-connection text, and no mark is kept
        // locally.
        assertEquals("Отсутствует подключение к интернету", refusal(qrPicture(ivanov)))
        assertEquals(0, Database.dao().getMarks().size)
    }

    @Test
    fun absentReturnsToTheMainScreenAndPresentOnOneOfTwoCandidatesMarksThatEmployee() {
        // Both employees now share one photo, so the shown face matches both of them.
        server.edit("employees.json", "\"petrova.png\"" to "\"ivanov.png\"")
        // isManyChoice makes recognition offer a dialog of candidates instead of picking one.
        ApplicationSettings.isManyChoice = true
        val activity = signedInOnTheChooseScreen(server) { Database.dao().getCount() == 2 }
        HostCamera.show(File(System.getProperty("project.root", "."), "stubs/server/example/photos/ivanov.png"))
        fun candidates(): AlertDialog {
            activity.findViewById<View>(R.id.button_start_work).performClick()
            var dialog: AlertDialog? = null
            // Waits for a showing AlertDialog whose list has two rows, one for each candidate.
            assertTrue(pumpUntil(30) {
                dialog = ShadowDialog.getLatestDialog() as? AlertDialog
                dialog?.isShowing == true && dialog?.findViewById<RecyclerView>(R.id.list)?.childCount == 2
            })
            return dialog!!
        }

        // Absent closes the dialog without a mark.
        candidates().findViewById<View>(R.id.absent)!!.performClick()
        // the choose screen's buttons work once its binding has run
        assertTrue(pumpUntil(10) { activity.screen() is ActivityChooseTime && activity.findViewById<View>(R.id.button_start_work).hasOnClickListeners() })
        assertEquals(0, Database.dao().getMarks().size)

        val dialog = candidates()
        val rows = dialog.findViewById<RecyclerView>(R.id.list)!!
        val row = rows.getChildAt(1) // the second row: not what a default of the first would give
        // The row's name decides which UID is expected, because the test does not fix the order of
        // the rows.
        val chosen = if (row.findViewById<TextView>(R.id.name).text.startsWith("Anna")) petrova else ivanov
        row.performClick()
        val present = dialog.findViewById<View>(R.id.present)!!
        // Selecting a row makes the present button visible.
        assertEquals(View.VISIBLE, present.visibility)
        present.performClick()
        assertTrue(pumpUntil(30) { activity.screen() is ActivityUserFound })
        // The mark must reach the server under the chosen employee's UID.
        assertTrue(pumpUntil(60) { marks.exists() })
        val mark = marks.readLines().single()
        assertTrue(mark, mark.contains("\"employee_uuid\":\"$chosen\""))
    }
}
