/*
 * Checks which screen the app starts on with and without a stored account. It also checks that,
 * without an account, the admin login refuses an empty password with the check-data toast, stays
 * on ActivityAdminEnter and leaves isSettingsLogin false.
 */
package app.calvalix.timebooklogin.view

import android.view.View
import app.calvalix.timebooklogin.AppTestBase
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MainActivityStartTest : AppTestBase() {

    @Test
    fun showsSignInWithoutAccount() {
        assertTrue(startApp().screen() is ActivityCalvalixEnter)
    }

    @Test
    fun showsChooseScreenWithStoredAccount() {
        assertTrue(startWithAccount().screen() is ActivityChooseTime)
    }

    @Test
    fun withoutAccountTheAdminLoginRefusesAnEmptyPassword() {
        val app = startApp()
        app.findViewById<View>(R.id.open_admin_view_button).performClick()
        // Both the screen type and its resumed state are awaited, so the click below reaches a
        // running screen.
        assertTrue(pumpUntil(10) { app.screen() is ActivityAdminEnter && app.screen()!!.isResumed })
        app.screen()!!.requireView().findViewById<View>(R.id.enter).performClick() // the password left empty
        pumpUntil(1) { false }
        assertEquals(app.getString(R.string.check_data), ShadowToast.getTextOfLatestToast())
        assertTrue(app.screen() is ActivityAdminEnter)
        assertFalse(ApplicationSettings.isSettingsLogin)
    }
}
