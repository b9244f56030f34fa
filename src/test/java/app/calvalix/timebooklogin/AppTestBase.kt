package app.calvalix.timebooklogin

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.host.HostCamera
import app.calvalix.timebooklogin.host.HostScreen
import app.calvalix.timebooklogin.host.HostServices
import app.calvalix.timebooklogin.repositories.MarkQuarantine
import app.calvalix.timebooklogin.view.ActivityChooseTime
import app.calvalix.timebooklogin.view.MainActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Starts MainActivity as a launcher would. Frames run only as the clock moves (the screens' endless
 * animations would otherwise keep the main looper busy forever). Each test gets a fresh ApplicationMain from Robolectric,
 * but the process stays: after each test the activity is closed (its screens stop their polling
 * loops) and the tick thread is stopped (FreshEventBus clears EventBus's default before the next).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    private val started = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun pauseFrames() {
        ShadowChoreographer.setPaused(true)
        ApplicationSettings.clear() // the admin modes live in memory, and the process outlives a test
        // Deleted marks' ids stay quarantined for the process, and each test's fresh database numbers marks from 1 again.
        (MarkQuarantine::class.java.getDeclaredField("ids").apply { isAccessible = true }.get(null) as MutableSet<*>).clear()
    }

    protected fun startApp(): MainActivity {
        HostCamera.addCameras(RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(MainActivity::class.java).also { started += it }.setup().get()
            .also { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) } // the first frames bind the views
    }

    /** Starts the app pointed at [server] and signs in on its sign-in screen. */
    protected fun signIn(server: StubServerRule, login: String, password: String): MainActivity {
        server.pointApp()
        val activity = startApp()
        activity.findViewById<EditText>(R.id.login).setText(login)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<View>(R.id.enter).performClick()
        return activity
    }

    /** The screen shown: every screen is a fragment in MainActivity's container. */
    protected fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.container)

    /** Starts the app with the example account stored (and pointed at [server]), so it opens on the choose screen. */
    protected fun startWithAccount(server: StubServerRule? = null): MainActivity {
        server?.pointApp()
        ApplicationSettings.calvalixAccountLogin = "tablet1"
        ApplicationSettings.calvalixAccountPassword = "secret1"
        return startApp()
    }

    /** Signs in on [server], waits until [synced] holds after the sync, and goes back to the choose screen. */
    protected fun signedInOnTheChooseScreen(server: StubServerRule, synced: () -> Boolean): MainActivity {
        val activity = signIn(server, "tablet1", "secret1")
        assertTrue(pumpUntil(60) { synced() && activity.mDatabaseUpdateManager.syncInProgress.value == false })
        activity.onBackPressed()
        assertTrue(pumpUntil(10) { activity.screen() is ActivityChooseTime })
        return activity
    }

    /**
     * Runs the main looper and the app's own threads (real time) until [done], for at most [seconds], with the
     * host's part as the start does it: surfaces, started services, camera frames.
     */
    protected fun pumpUntil(seconds: Int, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < deadline) {
            HostScreen.updateSurfaces()
            HostServices.step(RuntimeEnvironment.getApplication())
            HostCamera.deliverFrame()
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (done()) return true
        }
        return false
    }

    protected fun blankPicture() = File.createTempFile("blank", ".png").also {
        it.deleteOnExit()
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", it)
    }

    /** A 640x480 picture, white, with the QR code of [text] in its middle, or below [face]'s photo, for the camera stand-in. */
    protected fun qrPicture(text: String, face: File? = null): File {
        // The camera shows the middle 360 x 480; with a face there, a smaller code is held below it
        val photo = face?.let { ImageIO.read(it) }
        val (size, top) = if (photo == null) 360 to 60 else 120 to 355
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        val picture = BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB)
        val left = (640 - size) / 2
        for (x in 0 until 640) for (y in 0 until 480) {
            val inCode = x - left in 0 until size && y - top in 0 until size
            picture.setRGB(x, y, if (inCode && code[x - left, y - top]) 0 else if (inCode || photo == null) 0xFFFFFF else photo.getRGB(0, 0))
        }
        photo?.let { picture.createGraphics().drawImage(it, 185, 0, 270, 360, null) }
        return File.createTempFile("qr-code", ".png").also { it.deleteOnExit(); ImageIO.write(picture, "png", it) }
    }

    /** The text field a dialog was given by setView. */
    protected fun AlertDialog.input(): EditText = generateSequence(listOf<View>(window!!.decorView)) { level ->
        level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }
            .takeIf { it.isNotEmpty() }
    }.flatten().filterIsInstance<EditText>().first()

    @After
    fun endApp() {
        // A sync still running would go on writing into the next test's database.
        started.forEach { c -> pumpUntil(30) { c.get().mDatabaseUpdateManager.syncInProgress.value != true } }
        started.forEach { it.pause().stop().destroy() }
        ApplicationMain.stopSchedulers()
    }
}
