// Stands in for the tablet's screen and touch as a user meets them: the shown windows (the activity's,
// dialogs, pop-ups) as lines of text, finding a view by its id name or text, taps, the toolbar menus,
// the toasts shown, a screenshot of the windows, and the compositor's surfaces for SurfaceViews.
package app.calvalix.timebooklogin.host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.SystemClock
import android.util.Size
import android.view.InputDevice
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import java.awt.image.BufferedImage
import java.io.File
import java.util.WeakHashMap
import javax.imageio.ImageIO
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowToast

object HostScreen {

    /** The shown windows' root views, the top one last. */
    fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }

    fun dump(): String {
        val out = StringBuilder()
        val roots = windows()
        for ((i, root) in roots.withIndex()) {
            // The header appears only when more than one window shows.
            if (roots.size > 1) out.append("[window ${i + 1}: ").append(windowKind(root)).append("]\n")
            dump(out, root, 0)
        }
        return out.toString()
    }

    private fun windowKind(root: View): String {
        // A root without window layout params is shown as "?".
        val type = (root.layoutParams as? WindowManager.LayoutParams)?.type ?: return "?"
        return when {
            type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION -> "activity"
            type == WindowManager.LayoutParams.TYPE_APPLICATION -> "dialog"
            type in WindowManager.LayoutParams.FIRST_SUB_WINDOW..WindowManager.LayoutParams.LAST_SUB_WINDOW -> "pop-up"
            else -> "type $type"
        }
    }

    private fun dump(out: StringBuilder, v: View, depth: Int) {
        // isShown is false also when an ancestor is hidden, so the whole subtree is skipped.
        if (!v.isShown) return
        val line = describe(v)
        if (line != null) out.append("  ".repeat(depth)).append(line).append('\n')
        // Children of a container that got no line keep its depth.
        val inner = if (line != null) depth + 1 else depth
        // Items shown as action buttons appear as views in the tree, so only the others are listed
        // here.
        for (item in menuItems(v, withButtons = false)) {
            out.append("  ".repeat(inner)).append("menu \"").append(item.title).append('"')
                .append(if (item.isEnabled) "" else " [disabled]").append('\n')
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(out, v.getChildAt(i), inner)
    }

    /** One line for a view worth showing; null for layout-only containers and blank leaves. */
    private fun describe(v: View): String? {
        val id = idName(v)
        val text = textOf(v)
        // Containers count only with an app id or text, so the framework's decor ids are dropped.
        // Leaves count also when clickable or checkable.
        val keep = if (v is ViewGroup) (id != null && !frameworkId(v)) || text != null
        else id != null || text != null || v.isClickable || v is Checkable
        if (!keep) return null
        val sb = StringBuilder(id ?: "-").append(' ').append(v.javaClass.simpleName)
        if (text != null) sb.append(' ').append(text)
        if (v is Checkable && v.isChecked) sb.append(" [checked]")
        if (!v.isEnabled) sb.append(" [disabled]")
        return sb.toString()
    }

    private fun textOf(v: View): String? {
        // An empty field shows its hint. With no hint it gets no text, and its description is then
        // not used.
        if (v is EditText && v.text.isNullOrEmpty()) return v.hint?.let { "hint:" + quote(it) }
        if (v is TextView && !v.text.isNullOrEmpty()) return quote(v.text)
        return v.contentDescription?.takeIf { it.isNotEmpty() }?.let { "desc:" + quote(it) }
    }

    private fun quote(s: CharSequence) = "\"" + s.toString().replace("\n", "\\n") + "\""

    fun idName(v: View): String? {
        // Resource ids carry a package in the top byte, so a zero top byte is no resource.
        if (v.id == View.NO_ID || v.id ushr 24 == 0) return null // none, or generated (not a resource)
        return try {
            v.resources.getResourceEntryName(v.id)
        } catch (e: Exception) {
            null
        }
    }

    /** The framework's own ids (package 0x01), as on the window's decor containers. */
    private fun frameworkId(v: View) = v.id ushr 24 == 1

    /** The visible items of a toolbar's menu (the app's own Toolbars and the action bar). */
    private fun menuItems(v: View, withButtons: Boolean = true): List<MenuItem> {
        val menu = when (v) {
            is androidx.appcompat.widget.Toolbar -> v.menu
            is android.widget.Toolbar -> v.menu
            else -> return emptyList()
        }
        return (0 until menu.size()).map { menu.getItem(it) }
            .filter { it.isVisible && (withButtons || !isActionButton(it)) }
    }

    /** Whether the item shows as its own button on the bar (it then appears as a view). */
    private fun isActionButton(item: MenuItem): Boolean = try {
        // isActionButton is not part of MenuItem, so it is looked up on the item's class. When it
        // is missing, the item counts as not a button and is listed.
        item.javaClass.getMethod("isActionButton").invoke(item) as Boolean
    } catch (e: Exception) {
        false
    }

    /**
     * The shown view with this id name, else with this text (or hint, or description); top window first.
     * A text field with no id is found as "-", as dump prints it.
     */
    fun find(key: String, editOnly: Boolean = false): View? {
        // Top window first, so a dialog's view wins over one behind it.
        for (root in windows().reversed()) {
            val all = mutableListOf<View>()
            collect(root, all)
            val views = if (editOnly) all.filter { it is EditText } else all
            // An id match anywhere in the window wins over a text match. With editOnly, "-" picks
            // the first field without an id.
            views.firstOrNull { idName(it) == key || (editOnly && key == "-" && idName(it) == null) }?.let { return it }
            // Text, hint and description match trimmed and ignoring case.
            views.firstOrNull { v -> labels(v).any { it.equals(key, ignoreCase = true) } }?.let { return it }
        }
        return null
    }

    private fun labels(v: View): List<String> = listOfNotNull(
        (v as? TextView)?.text?.toString()?.trim(),
        (v as? TextView)?.hint?.toString()?.trim(),
        v.contentDescription?.toString()?.trim()
    )

    private fun collect(v: View, into: MutableList<View>) {
        if (!v.isShown) return
        into += v
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), into)
    }

    /**
     * Taps the view's centre as a finger would: a touch down and up given to its window, so the app
     * sees the touch and whatever is on top at that point gets it. A view whose centre lies outside
     * its window (scrolled away) is clicked directly.
     */
    fun tap(view: View): String {
        val root = view.rootView
        val at = IntArray(2)
        view.getLocationInWindow(at)
        // Coordinates are in the window, as the root receives them.
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val name = (idName(view) ?: "-") + " " + view.javaClass.simpleName
        // Zero width means the view was never laid out. performClick runs its click handling
        // without any touch.
        if (view.width == 0 || x < 0 || y < 0 || x >= root.width || y >= root.height) {
            view.performClick()
            return "$name (performClick: not on screen)"
        }
        // Down and up share one time, a tap of zero duration.
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val ev = MotionEvent.obtain(t, t, action, x, y, 0)
            ev.source = InputDevice.SOURCE_TOUCHSCREEN
            // Sent to the root, so a view on top at that point takes the touch.
            root.dispatchTouchEvent(ev)
            ev.recycle()
        }
        return "$name at ${x.toInt()},${y.toInt()}"
    }

    /** Performs the toolbar menu item with this title, as tapping it (or picking it in the overflow) does. */
    fun clickMenu(title: String): String? {
        for (root in windows().reversed()) {
            val all = mutableListOf<View>()
            collect(root, all)
            for (bar in all) {
                val item = menuItems(bar).firstOrNull { it.title?.toString().equals(title, ignoreCase = true) }
                    ?: continue
                // The item is performed through its own menu, as a tap on it would be.
                val menu = when (bar) {
                    is androidx.appcompat.widget.Toolbar -> bar.menu
                    else -> (bar as android.widget.Toolbar).menu
                }
                menu.performIdentifierAction(item.itemId, 0)
                return "picked menu item \"${item.title}\""
            }
        }
        return null
    }

    /** The SurfaceViews whose surface exists, with the size their holders' callbacks were last told. */
    private val surfaces = WeakHashMap<SurfaceView, Size>()

    /**
     * The compositor's part for SurfaceViews: a shown SurfaceView gets its surface (callbacks hear
     * surfaceCreated, then surfaceChanged on every new size); one no longer shown loses it.
     */
    fun updateSurfaces() {
        // Only SurfaceViews laid out with a nonzero size count as shown.
        val shown = windows().flatMap { root -> mutableListOf<View>().also { collect(root, it) } }
            .filterIsInstance<SurfaceView>().filter { it.width > 0 && it.height > 0 }
        // Surfaces are destroyed before new ones are created. The keys are copied because the map
        // changes in the loop.
        for (view in surfaces.keys.toList() - shown.toSet()) {
            val holder = Shadow.extract<ShadowSurfaceView>(view).fakeSurfaceHolder
            // The callbacks are copied, since one may remove itself while being called.
            holder.callbacks.toList().forEach { it.surfaceDestroyed(holder) }
            surfaces.remove(view)
        }
        for (view in shown) {
            val size = Size(view.width, view.height)
            // E.g. a view at 800x600, then at 800x400, hears surfaceCreated once and
            // surfaceChanged twice.
            if (surfaces[view] == size) continue
            val holder = Shadow.extract<ShadowSurfaceView>(view).fakeSurfaceHolder
            if (surfaces[view] == null) holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, size.width, size.height)
            surfaces[view] = size
        }
    }

    private var toastsSeen = 0

    /** The toasts shown since the last call. */
    fun newToasts(): List<String> {
        val shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        // shownToasts keeps every toast ever shown, so the ones already returned are skipped.
        val fresh = shown.drop(toastsSeen)
        toastsSeen = shown.size
        return fresh.map { toastText(it) }
    }

    private fun toastText(t: Toast): String {
        val shadow = Shadows.shadowOf(t)
        // A toast made from text keeps it in the shadow's private field. For a custom view, the
        // view's texts are joined instead.
        val text = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }.get(shadow) as String?
        if (!text.isNullOrEmpty()) return text
        val texts = mutableListOf<String>()
        fun walk(v: View?) {
            if (v is TextView && !v.text.isNullOrEmpty()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(t.view)
        return texts.joinToString(" ")
    }

    /** Draws the shown windows (dialogs centred, dimming what is behind them) into a PNG file. */
    fun shot(activity: Activity, file: File): String {
        val decor = activity.window.decorView
        // At least 1x1, since a bitmap of zero size cannot be created.
        val bmp = Bitmap.createBitmap(maxOf(decor.width, 1), maxOf(decor.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.BLACK)
        for (root in windows()) {
            val lp = root.layoutParams as? WindowManager.LayoutParams
            // Dimming is drawn before the window, so it darkens everything below it: dimAmount 0.6
            // gives alpha 153.
            if (root !== decor && lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            }
            canvas.save()
            // Other windows are centred: a 600x400 dialog on 800x1280 is drawn at 100, 440.
            if (root !== decor) canvas.translate((bmp.width - root.width) / 2f, (bmp.height - root.height) / 2f)
            root.draw(canvas)
            canvas.restore()
        }
        val px = IntArray(bmp.width * bmp.height)
        bmp.getPixels(px, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        val img = BufferedImage(bmp.width, bmp.height, BufferedImage.TYPE_INT_ARGB)
        img.setRGB(0, 0, bmp.width, bmp.height, px, 0, bmp.width)
        // The file's folders are created if missing.
        file.absoluteFile.parentFile?.mkdirs()
        ImageIO.write(img, "png", file)
        return "${bmp.width}x${bmp.height}"
    }
}
