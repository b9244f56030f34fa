/*
 * Drives the admin screens of an app started with a stored account: the service menu, password and
 * PIN entry, the settings and device tabs, and service mode. The helpers find views in the current
 * screen, click them and then let queued work run. waitFor asserts that the wanted screen is both
 * shown and resumed before a test goes on. Tests that skip the password step call
 * openSettingsLoggedIn, which writes the settings-login flag and its start time before it
 * navigates. Several tests check what a click wrote to ApplicationSettings, such as appType or
 * isSettingsLogin.
 */
package app.calvalix.timebooklogin.view

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import app.calvalix.timebooklogin.AppTestBase
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.Database
import app.calvalix.timebooklogin.model.UserLoginMark
import app.calvalix.timebooklogin.view.fragments.DeviceSettingsFragment
import app.calvalix.timebooklogin.view.fragments.SettingsFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AdminScreensTest : AppTestBase() {
    private lateinit var app: MainActivity

    @Before
    fun start() {
        app = startWithAccount()
    }

    private fun screen() = app.screen()
    /**
     * Looks the id up in the current screen's root view; the non-null assertion fails when no
     * screen is shown.
     */
    private fun <V : View> v(id: Int): V = screen()!!.requireView().findViewById(id)
    /**
     * The failure message names the expected class and the screen actually shown. Being resumed is
     * required as well, so a screen that is still starting does not pass.
     */
    private fun waitFor(c: Class<*>) = assertTrue("${c.simpleName}, not ${screen()}", pumpUntil(10) { c.isInstance(screen()) && screen()!!.isResumed })

    private fun menuEntry(id: Int) {
        v<View>(R.id.open_admin_view_button).performClick()
        waitFor(ActivityService::class.java)
        v<View>(id).performClick()
        // A condition that never holds only lets queued work run for the span before the next
        // step.
        pumpUntil(1) { false }
    }

    private fun password(text: String) {
        v<TextView>(R.id.password).text = text
        v<View>(R.id.enter).performClick()
        pumpUntil(1) { false }
    }

    /**
     * Presses one key per digit. For "1234" it clicks the buttons labelled 1, 2, 3 and 4 in turn,
     * each time taking the first child Button of pin_keys whose text equals that digit. first()
     * throws if no key carries the digit.
     */
    private fun pin(digits: String) = digits.forEach { d ->
        val keys = v<GridLayout>(R.id.pin_keys)
        (0 until keys.childCount).map(keys::getChildAt).first { (it as? Button)?.text == d.toString() }.performClick()
        pumpUntil(1) { false }
    }

    private fun settings(): SettingsFragment {
        waitFor(ActivityAdminPanel::class.java)
        // Kept as a lambda rather than a value, because the container's child can change or be
        // missing when it is first looked up.
        val child = { screen()!!.childFragmentManager.findFragmentById(R.id.settings_container) as? SettingsFragment }
        assertTrue(pumpUntil(10) { child()?.isResumed == true })
        return child()!!
    }

    private fun SettingsFragment.pref(key: String) = findPreference<Preference>(key)!!

    private fun exitSettings() {
        v<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.exit, 0)
        waitFor(ActivityChooseTime::class.java)
    }

    private fun openSettingsLoggedIn(): SettingsFragment {
        ApplicationSettings.isSettingsLogin = true // as a password login does, with its start for the tick's timeout
        ApplicationSettings.settingsLoginStart = TimeProvider.getUnixTimestampFull()
        app.viewNavigator.navigateToSettingsView(app, false)
        return settings()
    }

    @Test
    fun serviceMenuSettingsEntryAsksForItsPassword() {
        menuEntry(R.id.app)
        waitFor(ActivityAdminEnter::class.java)
        // A wrong password must leave ActivityAdminEnter in place and show the check-data toast.
        password("wrong")
        assertEquals(app.getString(R.string.check_data), ShadowToast.getTextOfLatestToast())
        assertTrue(screen() is ActivityAdminEnter)
        // The accepted password opens settings and sets isSettingsLogin.
        password("AdMiN")
        settings()
        assertTrue(ApplicationSettings.isSettingsLogin)
    }

    @Test
    fun pinSetInSettingsReplacesThePassword() {
        openSettingsLoggedIn().pref("pincode").performClick()
        waitFor(com.quaritec.lockscreen.activity.EnterPinActivity::class.java)
        // The PIN is entered twice, once as the new PIN and once as its confirmation, before the
        // success toast shows.
        pin("1234")
        pin("1234")
        assertEquals("Пин код успешно установлен", ShadowToast.getTextOfLatestToast())
        settings()
        exitSettings()

        // After leaving settings, the same menu entry now shows the PIN screen instead of the
        // password screen.
        menuEntry(R.id.app)
        waitFor(com.quaritec.lockscreen.activity.EnterPinActivity::class.java)
        // A wrong PIN keeps the PIN screen up, and isSettingsLogin is false at this point.
        pin("9999")
        assertTrue(screen() is com.quaritec.lockscreen.activity.EnterPinActivity)
        assertFalse(ApplicationSettings.isSettingsLogin)
        pin("1234")
        settings()
    }

    @Test
    fun deviceTabSendsNoCardNumberForAnEmptyOne() {
        openSettingsLoggedIn()
        // Tab index 1 swaps DeviceSettingsFragment into the same settings_container.
        v<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        val device = { screen()!!.childFragmentManager.findFragmentById(R.id.settings_container) as? DeviceSettingsFragment }
        assertTrue(pumpUntil(10) { device()?.isResumed == true })
        device()!!.findPreference<Preference>("send_card_number_preference")!!.performClick()
        assertTrue(pumpUntil(5) { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // An empty card number is the case under test: the dialog must close, and the device tab
        // must stay resumed.
        dialog.input().setText("")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pumpUntil(1) { false }
        assertFalse(dialog.isShowing)
        assertTrue(device()!!.isResumed)
    }

    @Test
    fun appTypeFromSettingsLeavesOnlyCheckInOnChooseScreen() {
        val s = openSettingsLoggedIn()
        // Without service mode the remove-local-marks entry is hidden; the service-mode test below
        // finds it visible.
        assertFalse(s.pref("remove_local_marks").isVisible)
        s.pref("work_type_list_preference").performClick()
        assertTrue(pumpUntil(5) { ShadowDialog.getLatestDialog()?.isShowing == true })
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Clicks the item at position 1, the second in the list, which stores appType 1.
        list.performItemClick(list.getChildAt(1), 1, 1L)
        pumpUntil(1) { false }
        assertEquals(1, ApplicationSettings.appType)
        exitSettings()
        assertTrue(pumpUntil(10) { v<View>(R.id.button_start_work).visibility == View.VISIBLE })
        // With appType 1 the check-in button is visible, while the other button's background is
        // INVISIBLE and so keeps its layout space.
        assertEquals(View.INVISIBLE, v<View>(R.id.promo_button_finish_background).visibility)
    }

    @Test
    fun serviceModeShowsItsEntriesAndRemovesLocalMarks() {
        menuEntry(R.id.service)
        waitFor(ActivityAdminEnter::class.java)
        // The service password shows the activation toast and returns to the service menu. That
        // menu's toolbar then has an exit item, and its service entry is GONE.
        password("SerVicE_calvalix")
        assertEquals("Сервисный режим активирован", ShadowToast.getTextOfLatestToast())
        waitFor(ActivityService::class.java)
        assertTrue(v<Toolbar>(R.id.toolbar).menu.findItem(R.id.exit) != null)
        assertEquals(View.GONE, v<View>(R.id.service).visibility)

        v<View>(R.id.app).performClick()
        val s = settings()
        // Adds one mark whose first argument is 1 and whose user is "u1"; the list dialog renders
        // it as "< u1 t=1 >".
        Database.dao().addMark(UserLoginMark(1L, "u1", 0, "", 0f, 0f, 0f))
        s.pref("show_local_marks").performClick()
        pumpUntil(1) { false }
        assertEquals("< u1 t=1 >", (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.getItem(0))
        ShadowDialog.getLatestDialog().dismiss()
        // In service mode the remove-local-marks entry is visible.
        assertTrue(s.pref("remove_local_marks").isVisible)
        s.pref("remove_local_marks").performClick()
        pumpUntil(1) { false }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The removal may finish after the click, so the check polls until the marks table is
        // empty.
        assertTrue(pumpUntil(5) { Database.dao().getMarks().isEmpty() })
    }
}
