package app.calvalix.timebooklogin.view

import android.view.View
import app.calvalix.timebooklogin.AppTestBase
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.StubServerRule
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.Database
import app.calvalix.timebooklogin.host.HostCamera
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** Check-in by an employee's QR code when the server's sync sets recognition by QR (J7). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrCheckInTest : AppTestBase() {
    @get:Rule
    val server = StubServerRule()

    /** A 640x480 picture, white, with the QR code of [text] in its middle. */
    private fun qrPicture(text: String): File {
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360)
        val picture = BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 640) for (y in 0 until 480) {
            val dark = x - 140 in 0 until 360 && y - 60 in 0 until 360 && code[x - 140, y - 60]
            picture.setRGB(x, y, if (dark) 0 else 0xFFFFFF)
        }
        return File.createTempFile("qr-code", ".png").also { it.deleteOnExit(); ImageIO.write(picture, "png", it) }
    }

    @Test
    fun anEmployeesQrCodeMarksThatEmployee() {
        val accounts = File(server.data, "accounts.json")
        accounts.writeText(accounts.readText().replace("\"photo\"", "\"qr\"").replace("\"send_photo\": true", "\"send_photo\": false"))
        val activity = signIn(server, "tablet1", "secret1")
        assertTrue(pumpUntil(60) {
            Database.dao().getCount() == 2 && activity.mDatabaseUpdateManager.syncInProgress.value == false
        })
        assertEquals(1, ApplicationSettings.recoType)
        activity.onBackPressed()
        assertTrue(pumpUntil(10) { activity.supportFragmentManager.findFragmentById(R.id.container) is ActivityChooseTime })

        HostCamera.show(qrPicture("5c2d9e77-8b40-4f3a-a1c6-2e9d7b4f5a02"))
        activity.findViewById<View>(R.id.button_start_work).performClick()
        assertTrue(pumpUntil(30) { activity.supportFragmentManager.findFragmentById(R.id.container) is ActivityUserFound })
        val marks = File(server.data, "marks/marks.jsonl")
        assertTrue(pumpUntil(60) { marks.exists() })
        assertTrue(marks.readText().contains("\"employee_uuid\":\"5c2d9e77-8b40-4f3a-a1c6-2e9d7b4f5a02\""))
    }
}
