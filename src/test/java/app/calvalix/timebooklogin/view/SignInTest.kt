package app.calvalix.timebooklogin.view

import app.calvalix.timebooklogin.AppTestBase
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.StubServerRule
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SignInTest : AppTestBase() {
    @get:Rule
    val server = StubServerRule()

    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun goodCredentialsStoreTheAccountAndOpenTheAccountScreen() {
        val activity = signIn(server, "tablet1", "secret1")
        assertTrue(pumpUntil(30) { activity.screen() is ActivityCalvalixAccount })
        assertEquals("tablet1", ApplicationSettings.calvalixAccountLogin)
    }

    @Test
    fun wrongPasswordShowsTheFailureAndStoresNothing() {
        val activity = signIn(server, "tablet1", "wrong")
        assertTrue(pumpUntil(30) { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(activity.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast())
        assertEquals("", ApplicationSettings.calvalixAccountLogin)
        assertTrue(activity.screen() is ActivityCalvalixEnter)
    }
}
