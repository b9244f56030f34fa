/*
 * Signs in through StubServerRule's server, waits until two employees are stored, then drives the
 * logout dialog. A wrong code leaves the account in place and shows the "Неверно" toast. The
 * three-digit code read from the dialog's own message clears the stored login and every local
 * employee, and returns the app to the sign-in screen.
 */
package app.calvalix.timebooklogin.view

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.calvalix.timebooklogin.AppTestBase
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.StubServerRule
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.Database
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AccountLogoutTest : AppTestBase() {
    @get:Rule
    val server = StubServerRule()

    @Test
    fun logoutNeedsTheShownCodeAndClearsAccountAndEmployees() {
        val activity = signIn(server, "tablet1", "secret1")
        assertTrue(pumpUntil(60) { Database.dao().getCount() == 2 })

        activity.findViewById<android.view.View>(R.id.logout).performClick()
        // The condition never holds, so this only lets queued work run for the span, which opens
        // the dialog.
        pumpUntil(1) { false }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The code is the first run of three digits in the dialog's message text; it is typed back
        // further down.
        val code = Regex("\\d{3}").find(dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text)!!.value
        val input = dialog.input()

        // "000" is the wrong code here; it could only match if the shown code happened to be 000.
        input.setText("000")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("Неверно", ShadowToast.getTextOfLatestToast())
        assertEquals("tablet1", ApplicationSettings.calvalixAccountLogin)

        input.setText(code)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(pumpUntil(30) {
            activity.screen() is ActivityCalvalixEnter
        })
        assertEquals("", ApplicationSettings.calvalixAccountLogin)
        assertEquals(0, Database.dao().getCount())
    }
}
