package app.calvalix.timebooklogin

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PipelineTest {
    @Test fun starts() {
        val c: Context = RuntimeEnvironment.getApplication()
        assertEquals("Timebook", c.getString(R.string.app_name))
    }
}
