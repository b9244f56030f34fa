// Stands in for the tablet running the app, driven from standard input: Robolectric creates the
// Application from the manifest, the session starts MainActivity as a launcher would, then reads one
// command a line (see README "Start") and prints what happened. Time moves only while the session runs
// the looper: in steps of about 100 ms of real time, Robolectric's clock moving by the same amount, so
// the app's own threads (which use the real clock) and its main thread keep pace.
package app.calvalix.timebooklogin.host

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.widget.EditText
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.view.MainActivity
import com.pixplicity.easyprefs.library.Prefs
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.time.Duration
import java.util.Date
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock

/** The start: `java ... app.calvalix.timebooklogin.host.HostMain` (host/start.sh builds and runs it). */
object HostMain {
    @JvmStatic
    fun main(args: Array<String>) {
        // Run as a JUnit test, so the Robolectric runner sets up the Android environment.
        val result = JUnitCore().run(HostSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        // The exit status is 1 when the session failed.
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(org.robolectric.RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi") // a 10-inch tablet upright
class HostSession {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: Activity

    @Test
    fun run() {
        // Moves Robolectric's uptime up to the real wall-clock millis, so both clocks read alike
        // from the start. E.g. uptime 100 and wall 1,000,100 advance it by 1,000,000.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()))
        // Frames then run only as pump advances the looper's clock.
        ShadowChoreographer.setPaused(true)
        // The cameras and host apps exist before the activity is built, so the app finds them as
        // it starts.
        HostCamera.addCameras(RuntimeEnvironment.getApplication())
        HostApps.install(RuntimeEnvironment.getApplication())
        HostLock.echo = true
        // A failing start is printed, and without an activity the session quits.
        guarded {
            controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            activity = controller.get()
        }
        if (!::activity.isInitialized) quit()
        pump(CLICK_MS) // the first frames: pending bindings and layout
        println("ready: ${activity.javaClass.simpleName} started, clock ${Date(System.currentTimeMillis())}")
        command("screen")
        val input = BufferedReader(InputStreamReader(System.`in`))
        while (true) {
            val line = input.readLine() ?: break
            // Blank lines and # comments are neither echoed nor run.
            if (line.isBlank() || line.trimStart().startsWith("#")) continue
            println("> $line")
            // quit or the end of input ends the loop.
            if (!command(line.trim())) break
        }
        quit()
    }

    /** Runs one command; false on quit. */
    private fun command(line: String): Boolean {
        // The command is the first word. The rest is trimmed, and empty when there is none.
        val name = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "").trim()
        try {
            when (name) {
                "screen" -> print(HostScreen.dump() + (if (activity.isFinishing) "(the activity has finished)\n" else ""))
                "click" -> {
                    val view = HostScreen.find(rest)
                    // A view wins; otherwise a toolbar menu item with that title is tried.
                    val what = if (view != null) "tapped " + HostScreen.tap(view) else HostScreen.clickMenu(rest)
                    println(what ?: "no view or menu item \"$rest\"")
                    // Time runs only when something was tapped.
                    if (what != null) pump(CLICK_MS)
                }
                "type" -> {
                    val key = rest.substringBefore(' ')
                    val view = HostScreen.find(key, editOnly = true) as EditText?
                    if (view == null) println("no text field \"$key\"") else {
                        // Focus comes first, as when a user taps into the field. setText replaces
                        // all the text, and no text after the key clears it.
                        view.requestFocus()
                        view.setText(rest.substringAfter(' ', ""))
                        println("typed into " + (HostScreen.idName(view) ?: key))
                        pump(CLICK_MS)
                    }
                }
                "back" -> {
                    val dialog = ShadowDialog.getLatestDialog()
                    @Suppress("DEPRECATION")
                    if (dialog != null && dialog.isShowing) dialog.onBackPressed() else activity.onBackPressed()
                    pump(CLICK_MS)
                }
                "wait" -> pump((rest.toDouble() * 1000).toLong())
                "lock" -> {
                    println(lock(rest))
                    pump(CLICK_MS)
                }
                "pick" -> {
                    println(HostApps.pick(activity, File(rest)))
                    pump(CLICK_MS)
                }
                "camera" -> {
                    // No time passes here; the next pump delivers the picture.
                    HostCamera.show(File(rest))
                    println("camera shows $rest")
                }
                "pref" -> println(pref(rest.substringBefore(' '), rest.substringAfter(' ', "")))
                "shot" -> println("shot ${HostScreen.shot(activity, File(rest))} to $rest")
                "quit" -> return false
                else -> println("commands: screen | click <id or text> | type <id or -> <text> | back | wait <s> | " +
                        "camera <file> | lock bt | lock usb | pick <file> | pref <key> <value> | shot <file.png> | quit")
            }
        } catch (e: Throwable) {
            report(e)
        }
        // Toasts are printed after every command, even a failed one.
        HostScreen.newToasts().forEach { println("toast: $it") }
        return true
    }

    /**
     * Brings the door lock to the tablet as a person would (what it receives is printed as it comes): `bt`
     * pairs the Bluetooth lock, `usb` plugs the USB lock in.
     */
    private fun lock(via: String): String = when (via) {
        "bt" -> HostLock.pairBluetooth().let { "paired ${it.name} ${it.address}" }
        "usb" -> HostLock.plugUsb(controller).let { "plugged in ${it.productName} ${it.deviceName}, allowed to the app" }
        else -> "lock bt | lock usb"
    }

    /**
     * Writes the app's preferences as adb would (the store its settings use: easyprefs' default
     * preferences, as ApplicationSettings.initialize sets them up): typed as the value already there,
     * else by its form.
     */
    @SuppressLint("ApplySharedPref")
    private fun pref(key: String, value: String): String {
        val prefs = Prefs.getPreferences()
        val edit = prefs.edit()
        // The stored value's type wins, and for a Boolean key anything but exactly true or false
        // throws. A new key is typed by its form: "3" Int, "3000000000" Long, "2.5" Float, and
        // "1e3" String, since a Float needs a dot.
        val typed: Any = when (prefs.all[key]) {
            is Boolean -> value.toBooleanStrict()
            is Int -> value.toInt()
            is Long -> value.toLong()
            is Float -> value.toFloat()
            is String -> value
            else -> when {
                value == "true" || value == "false" -> value.toBooleanStrict()
                value.toIntOrNull() != null -> value.toInt()
                value.toLongOrNull() != null -> value.toLong()
                value.toFloatOrNull() != null && value.any { it == '.' } -> value.toFloat()
                else -> value
            }
        }
        when (typed) {
            is Boolean -> edit.putBoolean(key, typed)
            is Int -> edit.putInt(key, typed)
            is Long -> edit.putLong(key, typed)
            is Float -> edit.putFloat(key, typed)
            else -> edit.putString(key, typed as String)
        }
        // commit writes at once, so the value is stored before the next command.
        edit.commit()
        return "pref $key = $typed (${typed.javaClass.simpleName})"
    }

    /**
     * Runs the app for ms of real time: in steps of about 100 ms the SurfaceViews get their surfaces,
     * started services run, the camera hands over a frame, the session sleeps (the app's threads
     * run) and the main looper runs for the time that passed.
     */
    private fun pump(ms: Long) {
        // The loop runs at least once: "wait 0" runs one step without sleeping.
        val end = System.currentTimeMillis() + ms
        var last = System.currentTimeMillis()
        while (true) {
            guarded { HostScreen.updateSurfaces() }
            guarded { HostServices.step(RuntimeEnvironment.getApplication()) }
            guarded { HostCamera.deliverFrame() }
            guarded { HostApps.started(activity).forEach(::println) }
            val left = end - System.currentTimeMillis()
            // Sleeps at most STEP_MS and never past the end.
            if (left > 0) Thread.sleep(minOf(STEP_MS, left))
            val now = System.currentTimeMillis()
            // The looper advances by the real time that passed, so the main thread keeps pace with
            // the app's threads.
            guarded { Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last)) }
            last = now
            if (now >= end) break
        }
    }

    /**
     * A failing part is printed, and the other parts still run.
     */
    private fun guarded(block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            report(e)
        }
    }

    private fun report(e: Throwable) {
        println("exception: $e")
        // Stacks are cut to 12 frames, and each cause to 6.
        e.stackTrace.take(12).forEach { println("    at $it") }
        var cause = e.cause
        while (cause != null) {
            println("  caused by: $cause")
            cause.stackTrace.take(6).forEach { println("    at $it") }
            cause = cause.cause
        }
    }

    private fun quit() {
        ApplicationMain.stopSchedulers()
        println("bye")
        System.out.flush()
        // System.exit ends the JVM even with threads still running.
        System.exit(0)
    }

    companion object {
        const val STEP_MS = 100L
        /**
         * A click waits three steps.
         */
        const val CLICK_MS = 300L
    }
}
