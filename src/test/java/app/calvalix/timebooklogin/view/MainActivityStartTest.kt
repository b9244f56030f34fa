package app.calvalix.timebooklogin.view

import app.calvalix.timebooklogin.AppTestBase
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityStartTest : AppTestBase() {

    private fun startedScreen(): Any? {
        return startApp().supportFragmentManager.findFragmentById(R.id.container)
    }

    @Test
    fun showsSignInWithoutAccount() {
        assertTrue(startedScreen() is ActivityCalvalixEnter)
    }

    @Test
    fun showsChooseScreenWithStoredAccount() {
        ApplicationSettings.calvalixAccountLogin = "tablet1"
        ApplicationSettings.calvalixAccountPassword = "secret1"
        assertTrue(startedScreen() is ActivityChooseTime)
    }
}
