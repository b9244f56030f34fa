/*
 * Drives two sync paths against the server rule. The first signs in, waits for the device row in
 * devices.json, and rewrites APP_TYPE and NEXT_SYNC_AT in that file until the app's settings show
 * both values; it then checks the choose screen. The second puts a 100-byte apk in the server's
 * storage, downloads it from the admin settings, and follows the update prompt to an install
 * intent.
 */
package app.calvalix.timebooklogin.view

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.preference.Preference
import app.calvalix.timebooklogin.AppTestBase
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.StubServerRule
import app.calvalix.timebooklogin.core.Supabase
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.view.fragments.SettingsFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The device row and its settings both ways with the stand-in server's Supabase part, and the app update. */
class RemoteDeviceTest : AppTestBase() {
    @get:Rule
    val server = StubServerRule()

    @Test
    fun theDeviceRowGoesUpAndASettingEditedOnTheServerComesBack() {
        // With 500 ms ticks, a sync every sixth tick comes about every 3 s, well within the 60 s
        // waits below.
        ApplicationSettings.tickPeriod = 500 // the tick's Supabase sync every sixth tick
        val activity = signIn(server, "tablet1", "secret1")
        val devices = File(server.data, "devices.json")
        assertTrue(pumpUntil(60) { devices.exists() && devices.readText().contains("\"APP_TYPE\"") })
        // The row must carry this device's own id, not only some row with APP_TYPE.
        assertTrue(devices.readText().contains(Supabase.myDeviceId()))

        // As an admin edits the row: a push of the tablet's own row that crossed the edit undoes it, so it is made again.
        // The next sync an hour ahead, once the sign-in's sync has set its own.
        val appType = Regex("(\"APP_TYPE\"\\s*:\\s*)0")
        val nextSync = Regex("(\"NEXT_SYNC_AT\"\\s*:\\s*)\\d+")
        // due is the current time plus 3600, in whole seconds. For example, a clock of
        // 1,700,000,000,000 ms gives 1,700,003,600.
        val due = (System.currentTimeMillis() / 1000 + 3600).toInt()
        assertTrue(pumpUntil(60) { ApplicationSettings.loadedFullSync })
        assertTrue(pumpUntil(60) {
            val row = devices.readText()
            // The edit is retried on each check: while the file still shows APP_TYPE 0, it writes
            // 1 and the due time again. "$11" is group 1 followed by the digit 1, not group 11,
            // because the pattern has only one group.
            if (appType.containsMatchIn(row)) File("$devices.edit").apply { writeText(row.replace(appType, "$11").replace(nextSync, "$1$due")) }
                .renameTo(devices) // in one step, as the server writes it
            // Both values must be in the settings at the same time before the wait ends.
            ApplicationSettings.appType == 1 && ApplicationSettings.nextSyncAt == due
        })
        // Waits for the sync to finish before going back, so that the choose screen is checked
        // with no sync running.
        assertTrue(pumpUntil(60) { activity.mDatabaseUpdateManager.syncInProgress.value == false })
        activity.onBackPressed()
        assertTrue(pumpUntil(10) { activity.screen() is ActivityChooseTime })
        // The choose screen as it stands after APP_TYPE became 1: start-work is shown and the
        // promo finish background is not visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.button_start_work).visibility)
        assertTrue(activity.findViewById<View>(R.id.promo_button_finish_background).visibility != View.VISIBLE)
    }

    @Test
    fun settingsDownloadsTheNewestApkAndTheChooseScreenOffersIt() {
        File(server.data, "storage/apk").mkdirs()
        // The bytes 0 to 99, so the size check further down compares with 100L.
        File(server.data, "storage/apk/latest.apk").writeBytes(ByteArray(100) { it.toByte() })
        ApplicationSettings.isSettingsLogin = true
        // A settings login started just now. TickDutiesTest shows the tick leaving the admin panel
        // five minutes after settingsLoginStart, so this keeps the panel open for the test.
        ApplicationSettings.settingsLoginStart = TimeProvider.getUnixTimestampFull()
        val activity = startWithAccount(server)
        activity.adminLogined(1)
        assertTrue(pumpUntil(10) { activity.screen() is ActivityAdminPanel })
        // The settings fragment sits in the screen's child fragment manager, under
        // settings_container.
        val settings = activity.screen()!!.childFragmentManager.findFragmentById(R.id.settings_container) as SettingsFragment
        settings.findPreference<Preference>("download_app")!!.performClick()
        assertTrue(pumpUntil(30) { ApplicationSettings.localUpdateAvailable })
        assertEquals(100L, File(ApplicationSettings.pathToLocalUpdateFile).length())

        activity.onBackPressed()
        assertTrue(pumpUntil(10) { activity.screen() is ActivityChooseTime })
        val prompt = activity.findViewById<View>(R.id.updatePopup)
        assertEquals(View.VISIBLE, prompt.visibility)
        // Makes the shadow package manager report that the app may request package installs before
        // the prompt is clicked.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        prompt.performClick()
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The install intent must be a VIEW of the file URI of the apk that was downloaded.
        assertEquals(Uri.fromFile(File(ApplicationSettings.pathToLocalUpdateFile)), install.data)
    }
}
