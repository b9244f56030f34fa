/*
 * Checks employee syncing against StubServerRule's server. Sign-in stores both employees, each
 * with a non-empty descriptor. The reload button rebuilds the list after one local row is deleted,
 * and the sync button follows a change in the server's employees.json that marks one employee
 * fired. A second test fills employees.json with 150 entries and checks that a full sync stores
 * all of them.
 */
package app.calvalix.timebooklogin.view

import app.calvalix.timebooklogin.AppTestBase
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.StubServerRule
import app.calvalix.timebooklogin.core.database.Database
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class EmployeeSyncTest : AppTestBase() {
    @get:Rule
    val server = StubServerRule()

    private fun MainActivity.click(id: Int) {
        // Waits until the view exists and is enabled, then lets queued work run briefly before the
        // click.
        assertTrue(pumpUntil(30) { findViewById<android.view.View>(id)?.isEnabled == true })
        pumpUntil(5) { false }
        findViewById<android.view.View>(id).performClick()
    }

    @Test
    fun signInSyncsEmployeesWithDescriptorsAndSyncNowFollowsARemoval() {
        val activity = signIn(server, "tablet1", "secret1")

        assertTrue(pumpUntil(60) { Database.dao().getCount() == 2 })
        assertTrue(Database.dao().getUsers().all { (it.descriptor?.size ?: 0) > 0 })
        // Waits until currentlyAddingPeople reads false before the test changes the local table.
        assertTrue(pumpUntil(30) { activity.mDatabaseUpdateManager.currentlyAddingPeople.value == false })

        // "Загрузить заново" rebuilds the local list from empty, even with nothing changed on the server.
        Database.dao().delete(Database.dao().getUsers().first())
        activity.click(R.id.delete)
        assertTrue(pumpUntil(60) { Database.dao().getCount() == 2 })

        // Petrova leaves on the server; the account screen's "sync now" takes the diff.
        val employees = File(server.data, "employees.json")
        // Sets every fired flag to true, then puts the first one back to false, so only the first
        // employee in the file stays employed. With two employees, one row remains after the sync.
        employees.writeText(employees.readText().replace("\"fired\": false", "\"fired\": true")
            .replaceFirst("\"fired\": true", "\"fired\": false"))
        activity.click(R.id.sync)
        assertTrue(pumpUntil(60) { Database.dao().getCount() == 1 })
        assertEquals("0b6f3a52-4a1e-4c1b-9d0e-6f7a1c2b3d01", Database.dao().getUsers().single().userUid)
    }

    @Test
    fun aFullSyncTakesEveryPage() {
        // Each UID ends in its index padded to twelve digits; for example, index 7 gives
        // 000000000007, so all 150 UIDs differ.
        File(server.data, "employees.json").writeText((1..150).joinToString(",", "[", "]") {
            """{"uuid": "00000000-0000-4000-8000-${"%012d".format(it)}", "full_name": "Worker $it", "photo": "", "fired": false}"""
        })
        signIn(server, "tablet1", "secret1")
        assertTrue(pumpUntil(90) { Database.dao().getCount() == 150 })
    }
}
