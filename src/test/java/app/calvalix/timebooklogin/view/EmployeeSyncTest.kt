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

    @Test
    fun signInSyncsEmployeesWithDescriptorsAndSyncNowFollowsARemoval() {
        val activity = signIn(server, "tablet1", "secret1")

        assertTrue(pumpUntil(60) { Database.dao().getCount() == 2 })
        assertTrue(Database.dao().getUsers().all { (it.descriptor?.size ?: 0) > 0 })

        // Petrova leaves on the server; the account screen's "sync now" takes the diff.
        val employees = File(server.data, "employees.json")
        employees.writeText(employees.readText().replace("\"fired\": false", "\"fired\": true")
            .replaceFirst("\"fired\": true", "\"fired\": false"))
        assertTrue(pumpUntil(30) { activity.findViewById<android.view.View>(R.id.sync)?.isEnabled == true })
        pumpUntil(5) { false }
        activity.findViewById<android.view.View>(R.id.sync).performClick()
        assertTrue(pumpUntil(60) { Database.dao().getCount() == 1 })
        assertEquals("0b6f3a52-4a1e-4c1b-9d0e-6f7a1c2b3d01", Database.dao().getUsers().single().userUid)
    }
}
