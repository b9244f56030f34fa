/*
 * Runs face check-in from end to end. Each test signs in against StubServerRule's server, waits
 * for the expected employee count, sets the picture that HostCamera shows and presses a mark
 * button. The tests then follow the screens that come next and check the local marks table, along
 * with what the server wrote to marks.jsonl or problems.json. ApplicationSettings values written
 * before sign-in change the tick period and verification timeout, and switch liveness, the confirm
 * buttons and auto-send.
 */
package app.calvalix.timebooklogin.view

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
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

/** Check-in by face on the camera stand-in's picture, after a sign-in and sync against the stand-in server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FaceCheckInTest : AppTestBase() {
    @get:Rule
    val server = StubServerRule()

    /**
     * The project.root system property selects the project folder, with the working directory as
     * the fallback.
     */
    private val photos = File(System.getProperty("project.root", "."), "stubs/server/example/photos")

    @Test
    fun anEmployeesFaceRecordsAMarkThatGoesToTheServerWithItsPhoto() {
        // A tick period of 1000 lets the upload attempts fall within the waits below.
        ApplicationSettings.tickPeriod = 1000
        val activity = signedInOnTheChooseScreen(server) { Database.dao().getCount() == 2 }
        // The server stops after sign-in and sync, so only the mark upload meets it down.
        server.stop()
        HostCamera.show(File(photos, "ivanov.png"))
        activity.findViewById<View>(R.id.button_start_work).performClick()
        assertTrue(pumpUntil(30) { activity.screen() is ActivityUserFound })

        // With the server down the mark stays here through the tick's tries...
        pumpUntil(5) { false }
        assertEquals(1, Database.dao().getMarks().size)
        // ...and once it is back, the tick's TrackIntentService uploads it and deletes it here.
        server.start()
        val marks = File(server.data, "marks/marks.jsonl")
        // Both conditions are required: the mark reached the server, and the local copy was
        // removed.
        assertTrue(pumpUntil(60) { marks.exists() && Database.dao().getMarks().isEmpty() })
        val mark = marks.readLines().single()
        assertTrue(mark, mark.contains("\"employee_uuid\":\"0b6f3a52-4a1e-4c1b-9d0e-6f7a1c2b3d01\""))
        assertTrue(mark, mark.contains("\"track_type\":\"in\"") && mark.contains("\"result\":\"accepted\""))
        // The mark names its photo file, which must exist under marks/ with some content.
        val photo = Regex("\"photo\":\"([^\"]+)\"").find(mark)!!.groupValues[1]
        assertTrue(File(server.data, "marks/$photo").length() > 0)
    }

    @Test
    fun aPictureWithoutAFaceFailsLivenessAndRetryOpensTheCameraAgain() {
        // A verification timeout of 3000 lets the failed attempt end within the wait below.
        ApplicationSettings.verificationTimeout = 3000
        val activity = signedInOnTheChooseScreen(server) { Database.dao().getCount() == 2 }
        // With no face in the picture, liveness fails, and the not-found screen shows the liveness
        // solution text.
        HostCamera.show(blankPicture())
        // Uses the other mark button, promo_button_finish_background, rather than
        // button_start_work.
        activity.findViewById<View>(R.id.promo_button_finish_background).performClick()
        assertTrue(pumpUntil(30) { activity.screen() is ActivityUserNotFound })
        assertEquals(activity.getString(R.string.liveness_not_passed_solution), activity.findViewById<TextView>(R.id.problem_solution).text)
        // Close on the not-found screen reopens face identification, and no mark is stored.
        activity.findViewById<View>(R.id.close).performClick()
        assertTrue(pumpUntil(10) { activity.screen() is ActivityFaceIdentification })
        assertEquals(0, Database.dao().getMarks().size)
    }

    @Test
    fun aStrangerWhoLeavesEndsOnTheNotFoundScreenAndAProblemReportGoesUp() {
        // Petrova has left, so her face is a stranger's here.
        val employees = File(server.data, "employees.json")
        // The regex matches from the name in the pattern up to its "fired" key without crossing a
        // closing brace, so only that record becomes fired and the sync keeps one employee.
        employees.writeText(employees.readText().replace(Regex("(Petrova[^}]*\"fired\": )false"), "$1true"))
        ApplicationSettings.verificationTimeout = 3000
        // Liveness is off, so the face of the employee who left goes on to recognition instead of
        // failing liveness.
        ApplicationSettings.isNeedToLivelinessValidate = false
        val activity = signedInOnTheChooseScreen(server) { Database.dao().getCount() == 1 }
        HostCamera.show(File(photos, "petrova.png"))
        activity.findViewById<View>(R.id.button_start_work).performClick()
        pumpUntil(5) { false }
        assertTrue(activity.screen() is ActivityFaceIdentification) // tried on while she stands there
        // Switching to a faceless picture ends the attempt on the not-found screen with the
        // refusal text, and no mark is stored.
        HostCamera.show(blankPicture())
        assertTrue(pumpUntil(30) { activity.screen() is ActivityUserNotFound })
        assertEquals("Отметка не принята!", activity.findViewById<TextView>(R.id.problem_description).text)
        assertEquals(0, Database.dao().getMarks().size)
        val problems = File(server.data, "problems.json")
        // The problem report reaches the server's problems.json with the not_recognized reason.
        assertTrue(pumpUntil(30) { problems.exists() && problems.readText().contains("not_recognized") })
    }

    @Test
    fun withConfirmButtonsTheMarkWaitsForSubmitAndCancelDropsIt() {
        // With the confirm buttons on, the success screen holds the mark until submit or cancel,
        // and the 60_000 close timeout keeps that screen open during the test.
        ApplicationSettings.isPassAndCancelButtonsVisible = true
        ApplicationSettings.successScreenCloseTimeout = 60_000
        ApplicationSettings.tickPeriod = 1000
        val activity = signedInOnTheChooseScreen(server) { Database.dao().getCount() == 2 }
        HostCamera.show(File(photos, "ivanov.png"))
        activity.findViewById<View>(R.id.button_start_work).performClick()
        assertTrue(pumpUntil(30) { activity.screen() is ActivityUserFound })
        pumpUntil(2) { false }
        assertEquals(1, Database.dao().getMarks().size) // not sent before it is confirmed
        // Cancel must delete the stored mark and go back to the choose screen.
        activity.findViewById<View>(R.id.cancel_button).performClick()
        assertTrue(pumpUntil(10) { Database.dao().getMarks().isEmpty() && activity.screen() is ActivityChooseTime })

        activity.findViewById<View>(R.id.button_start_work).performClick()
        assertTrue(pumpUntil(30) { activity.screen() is ActivityUserFound })
        // Submit lets the mark upload. Exactly one line in marks.jsonl shows the cancelled mark
        // was never sent.
        activity.findViewById<View>(R.id.submit_button).performClick()
        val marks = File(server.data, "marks/marks.jsonl")
        assertTrue(pumpUntil(60) { marks.exists() && Database.dao().getMarks().isEmpty() })
        assertEquals(1, marks.readLines().size)
    }

    @Test
    fun withoutAutoSendAndWithoutButtonsTheTimeoutKeepsTheMarkAlreadySent() {
        ApplicationSettings.isAutoSendMarkAvailable = false // as adb would write it; the buttons stay hidden
        val activity = signedInOnTheChooseScreen(server) { Database.dao().getCount() == 2 }
        // With the server down the mark cannot upload, so it stays in the local table.
        server.stop()
        HostCamera.show(File(photos, "ivanov.png"))
        activity.findViewById<View>(R.id.button_start_work).performClick()
        assertTrue(pumpUntil(30) { activity.screen() is ActivityUserFound })
        assertTrue(pumpUntil(10) { activity.screen() is ActivityChooseTime }) // the success screen's timeout
        pumpUntil(2) { false }
        // The mark recorded on success survives the timeout close.
        assertEquals(1, Database.dao().getMarks().size)
    }

    @Test
    fun aFaceScreenPausedAndResumedStillClosesByItselfAndSaysNoFaceWasSeen() {
        ApplicationSettings.verificationTimeout = 3000
        // Liveness is off, so the faceless picture ends in the face-not-detected texts rather than
        // the liveness ones.
        ApplicationSettings.isNeedToLivelinessValidate = false
        val activity = signedInOnTheChooseScreen(server) { Database.dao().getCount() == 2 }
        HostCamera.show(blankPicture())
        activity.findViewById<View>(R.id.button_start_work).performClick()
        assertTrue(pumpUntil(10) { activity.screen() is ActivityFaceIdentification })
        // The screen is paused and resumed, as under a window that comes and goes
        for (state in listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED))
            // After the pause and resume, the screen's own timeout must still lead to the
            // not-found screen.
            activity.supportFragmentManager.beginTransaction().setMaxLifecycle(activity.screen()!!, state).commitNow()
        assertTrue(pumpUntil(30) { activity.screen() is ActivityUserNotFound })
        assertEquals(activity.getString(R.string.face_not_detected), activity.findViewById<TextView>(R.id.problem_description).text)
        assertEquals(activity.getString(R.string.face_not_detected_solution), activity.findViewById<TextView>(R.id.problem_solution).text)
    }
}
