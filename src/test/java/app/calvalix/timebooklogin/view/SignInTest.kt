/*
 * Checks the account sign-in screen against the server rule's accounts. The cases are good
 * credentials, credentials with spaces that a pause and resume trims, a wrong password, and the
 * server's two refusals: an account bound to another device and a disabled one. Both failure tests
 * end by checking that calvalixAccountLogin is still empty, and each shown toast or dialog is
 * checked for its exact text.
 */
package app.calvalix.timebooklogin.view

import app.calvalix.timebooklogin.AppTestBase
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.StubServerRule
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SignInTest : AppTestBase() {
    @get:Rule
    val server = StubServerRule()

    @Test
    fun goodCredentialsStoreTheAccountAndOpenTheAccountScreen() {
        val activity = signIn(server, "tablet1", "secret1")
        assertTrue(pumpUntil(30) { activity.screen() is ActivityCalvalixAccount })
        assertEquals("tablet1", ApplicationSettings.calvalixAccountLogin)
    }

    @Test
    fun credentialsTypedWithSpacesAroundAreTrimmedWhenTheScreenResumes() {
        // Only points the app at the server and starts it, so the fields can be filled here
        // instead of by signIn.
        server.pointApp()
        val activity = startApp()
        activity.findViewById<EditText>(R.id.login).setText(" tablet1 ")
        activity.findViewById<EditText>(R.id.password).setText(" secret1 ")
        // Moves the screen's fragment down to STARTED and back to RESUMED, so its resume runs with
        // the spaced text in the fields. The assertions below expect the trimmed values to be
        // stored.
        for (state in listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED)) // the screen pauses and resumes
            activity.supportFragmentManager.beginTransaction().setMaxLifecycle(activity.screen()!!, state).commitNow()
        activity.findViewById<View>(R.id.enter).performClick()
        assertTrue(pumpUntil(30) { activity.screen() is ActivityCalvalixAccount })
        assertEquals("tablet1", ApplicationSettings.calvalixAccountLogin)
        assertEquals("secret1", ApplicationSettings.calvalixAccountPassword)
    }

    @Test
    fun wrongPasswordShowsTheFailureAndStoresNothing() {
        val activity = signIn(server, "tablet1", "wrong")
        // Waits for any toast, then requires it to be the login_fail text.
        assertTrue(pumpUntil(30) { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(activity.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast())
        assertEquals("", ApplicationSettings.calvalixAccountLogin)
        // The app must stay on the enter screen after the failure.
        assertTrue(activity.screen() is ActivityCalvalixEnter)
    }

    @Test
    fun theServersRefusalsShowTheirDialogs() {
        // The account is bound to another tablet: 422 "is used on another device".
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Gives this device a fixed ANDROID_ID that differs from the device the edited account
        // names.
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "this-tablet")
        server.edit("accounts.json", "\"device\": \"\"" to "\"device\": \"another-tablet\"")
        val activity = signIn(server, "tablet1", "secret1")
        assertTrue(pumpUntil(30) { ShadowDialog.getLatestDialog()?.isShowing == true })
        // Exact dialog text for the account bound to another tablet, with the login in it.
        assertEquals("Учётная запись tablet1 авторизована на другом устройстве", dialogMessage())
        ShadowDialog.getLatestDialog().dismiss()

        // The account is disabled: 403 "is disabled".
        server.edit("accounts.json", "\"disabled\": false" to "\"disabled\": true")
        // The second attempt reuses the same screen, whose fields still hold tablet1 and secret1.
        activity.findViewById<android.view.View>(R.id.enter).performClick()
        assertTrue(pumpUntil(30) { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals("Учётная запись tablet1 заблокирована", dialogMessage())
        assertEquals("", ApplicationSettings.calvalixAccountLogin)
    }

    /**
     * Reads the message view of the latest dialog. It is called only after a wait has seen a
     * dialog showing.
     */
    private fun dialogMessage() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
}
