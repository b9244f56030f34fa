// Stands in for the tablet's other apps and what the system shows outside the app: a camera app and a
// gallery that the app's choosers find, installs allowed (a kiosk tablet is set up so), each activity
// the app starts outside itself printed as it starts, and the last one started for a result answered
// with a picture, as a gallery would.
package app.calvalix.timebooklogin.host

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

object HostApps {
    /** The last activity started for a result, until it is answered. */
    private var waiting: ShadowActivity.IntentForResult? = null

    fun install(context: Context) {
        val packages = shadowOf(context.packageManager)
        // A kiosk tablet allows installs, so the app may request package installs here.
        packages.setCanRequestPackageInstalls(true)
        val camera = ComponentName("host.camera", "host.camera.Camera")
        packages.addActivityIfNotPresent(camera)
        // Activities need CATEGORY_DEFAULT to be found by implicit starts and choosers.
        packages.addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
        })
        val gallery = ComponentName("host.gallery", "host.gallery.Gallery")
        packages.addActivityIfNotPresent(gallery)
        packages.addIntentFilterForActivity(gallery, IntentFilter(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("image/*")
        })
    }

    /** The activities started since the last call (Robolectric records each start), in their order. */
    fun started(activity: Activity): List<String> {
        // Robolectric hands the starts back newest first, so reversing gives their order. The
        // sequence stops at the first null.
        val starts = generateSequence { shadowOf(activity).nextStartedActivityForResult }.toList().reversed()
        // Drained only so the next call does not return these starts again.
        while (shadowOf(activity).nextStartedActivity != null) continue // the same starts, listed twice
        // Starts of the app's own activities are left out.
        return starts.filter { it.intent.component?.packageName != activity.packageName }.map {
            // A plain start records request code -1. Only a start for a result becomes the one
            // pick answers, and the latest one wins.
            if (it.requestCode >= 0) waiting = it
            "started: " + describe(it.intent) + (if (it.requestCode >= 0) " (for a result)" else "")
        }
    }

    private fun describe(intent: Intent): String {
        val inner = if (intent.action == Intent.ACTION_CHOOSER) {
            @Suppress("DEPRECATION")
            (intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))?.let { " [" + describe(it) + "]" }
        } else null
        return listOfNotNull(intent.action, intent.data ?: intent.type).joinToString(" ") + (inner ?: "")
    }

    /** Answers the last activity started for a result with this picture, as a gallery would. */
    fun pick(activity: Activity, picture: File): String {
        val request = waiting ?: return "no activity waits for a result"
        if (!picture.isFile) return "no file $picture"
        // Cleared before answering, so a second pick reports that nothing waits.
        waiting = null
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(picture.absoluteFile)))
        return "picked $picture for " + describe(request.intent)
    }
}
