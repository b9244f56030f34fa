package app.calvalix.timebooklogin.view

import app.calvalix.timebooklogin.AppTestBase
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityStartTest : AppTestBase() {

    @Test
    fun showsSignInWithoutAccount() {
        assertTrue(startApp().screen() is ActivityCalvalixEnter)
    }

    @Test
    fun showsChooseScreenWithStoredAccount() {
        assertTrue(startWithAccount().screen() is ActivityChooseTime)
    }
}
