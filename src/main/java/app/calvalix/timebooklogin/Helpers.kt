package app.calvalix.timebooklogin

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.ConnectivityManager
import android.provider.Settings
import android.renderscript.Allocation
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import app.calvalix.timebooklogin.core.camera.utils.PHOTO_MIN_LONG_SIDE
import app.calvalix.timebooklogin.core.camera.utils.PHOTO_MIN_SHORT_SIDE
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.view.MainActivity
import com.calvalix.common.model.Rect
import java.nio.ByteBuffer
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import kotlin.text.toIntOrNull as parseIntOrNull

/**
 * Longest side of an avatar sent to the server.
 */
private const val MAX_AVATAR_SIDE = 1280

/**
 * The anchors make the whole string match, and hex letters may be either case.
 */
private val UUID_REGEX =
    Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

// ---- keyboard, network, system settings ----

fun hideKbd(activity: Activity) {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Falling back to the decor view gives a window token even when nothing has focus.
    val view = activity.currentFocus ?: activity.window.decorView
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Shows the soft keyboard for whatever has focus, also inside a dialog just opened.
 */
@Suppress("DEPRECATION")
fun showKbd(activity: Activity) {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Being a toggle, this hides the keyboard again if it is already showing.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

/**
 * The extension also compiles to a static showKbd(Activity), so without its own JVM name it would
 * clash with the function above.
 */
@JvmName("showKbdOn")
fun Activity.showKbd() = showKbd(this)

/**
 * True while a network is connected (Wi-Fi, Ethernet or mobile); whether it reaches the internet
 * is checked elsewhere.
 */
@Suppress("DEPRECATION")
val Context.isNetworkAvailable: Boolean
    get() {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

/**
 * The property's getter compiles to isNetworkAvailable(Context), which would clash with this
 * function's JVM signature.
 */
@JvmName("isNetworkAvailableOf")
fun isNetworkAvailable(context: Context): Boolean = context.isNetworkAvailable

/**
 * False when animations are switched off in the developer settings (animator or transition
 * scale 0).
 */
fun Fragment.systemAnimationsEnabled(): Boolean {
    val resolver = requireContext().contentResolver
    // A missing setting reads as 1f, so it counts as enabled.
    val animatorScale = Settings.Global.getFloat(resolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
    val transitionScale = Settings.Global.getFloat(resolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 1f)
    // Any nonzero scale, faster or slower, counts as enabled.
    return animatorScale != 0f && transitionScale != 0f
}

// ---- sizes: dp to pixels ----

fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

/**
 * This truncates and uses the system display metrics. For example, 1dp at density 2.625 gives 2.
 */
fun getDp(dp: Int): Int = getPx(dp).toInt()

fun getPx(dp: Int): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics)

// ---- bitmaps ----

/**
 * Converts this NV21 camera frame into outBitmap through the RenderScript YUV-to-RGB intrinsic;
 * the allocations must have been made for the frame's size. Returns outBitmap.
 */
fun ByteArray.toBitmap(
    yuvToRgbIntrinsic: ScriptIntrinsicYuvToRGB?,
    inAllocation: Allocation?,
    outAllocation: Allocation?,
    outBitmap: Bitmap?
): Bitmap? {
    // Safe calls skip any null part. With one missing, outBitmap comes back without new pixels.
    inAllocation?.copyFrom(this)
    yuvToRgbIntrinsic?.setInput(inAllocation)
    yuvToRgbIntrinsic?.forEach(outAllocation)
    // copyTo must come after forEach to read the converted pixels.
    outAllocation?.copyTo(outBitmap)
    return outBitmap
}

/**
 * A copy turned clockwise by degrees; this same bitmap when degrees is 0.
 */
fun Bitmap.rotateImage(degrees: Int): Bitmap {
    // This also matches 360 and -360. The same instance comes back, so recycling the result
    // recycles the source.
    if (degrees % 360 == 0) return this
    val matrix = Matrix()
    matrix.postRotate(degrees.toFloat())
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * The raw pixels as copyPixelsToBuffer gives them (RGBA, 4 bytes a pixel for ARGB_8888), the form
 * the face engine and Bitmap.copyPixelsFromBuffer take.
 */
fun Bitmap.convertToByteArray(): ByteArray {
    // rowBytes can include padding past width*4, so the array can be longer than width*height*4.
    // For example, 640x480 without padding gives 1228800 bytes.
    val buffer = ByteBuffer.allocate(rowBytes * height)
    copyPixelsToBuffer(buffer)
    return buffer.array()
}

/**
 * An ARGB_8888 bitmap from raw RGBA pixels; null when colorData is too short for the size.
 */
fun rgbaToBitmap(colorData: ByteArray, width: Int, height: Int): Bitmap? {
    return try {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // A buffer too short for the size throws a RuntimeException, as does a non-positive width
        // or height in createBitmap; both give null below.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(colorData))
        bitmap
    } catch (e: RuntimeException) {
        log.e("rgbaToBitmap", e)
        null
    }
}

/**
 * A new ARGB_8888 bitmap turned clockwise by degrees, the form the face engine reads; with no
 * angle the geometry stays, so face boxes found in it also fit this bitmap. Null when it cannot be
 * made.
 */
fun Bitmap.rotateBitmap(degrees: Float = 0f): Bitmap? {
    return try {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        val rotated = Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
        // createBitmap can hand back the source itself. The copy makes sure the caller always gets
        // a new, mutable ARGB_8888 bitmap.
        if (rotated !== this && rotated.config == Bitmap.Config.ARGB_8888) rotated
        else rotated.copy(Bitmap.Config.ARGB_8888, true)
    } catch (e: Exception) {
        log.e("rotateBitmap", e)
        null
    }
}

/**
 * Scaled down, keeping the proportions, so the longer side is at most maxSide; smaller bitmaps come
 * back as they are.
 */
fun Bitmap.scaleDownToMax(maxSide: Int = MAX_AVATAR_SIDE): Bitmap {
    val longer = max(width, height)
    if (longer <= maxSide) return this
    // For example, 4000x3000 with a maximum of 1280 scales by 0.32 to 1280x960.
    val scale = maxSide.toFloat() / longer
    return Bitmap.createScaledBitmap(
        this,
        (width * scale).toInt().coerceAtLeast(1),
        (height * scale).toInt().coerceAtLeast(1),
        true
    )
}

/**
 * Crops the photo around the face so the face fills half of it (or the share the avatar check
 * asks for, when that is higher), keeping the face centred where the edges allow. A crop smaller
 * than the avatar minimum (more than 480 by 640) is scaled up to it.
 */
fun Bitmap.cropTo(rect: Rect): Bitmap {
    val share = max(ApplicationSettings.faceForAvatarPerc.toDouble(), 0.5)
    // The face area is share of the crop area, so each side grows by sqrt(1/share). With share 0.5
    // that is about 1.414, so a 200x200 face gives a 283x283 crop.
    val margin = sqrt(1.0 / share)
    // Clamping to the photo can leave the face taking more than share of a crop near the photo's
    // own size.
    val cropWidth = ceil(rect.width * margin).toInt().coerceIn(1, width)
    val cropHeight = ceil(rect.height * margin).toInt().coerceIn(1, height)
    // The crop is centred on the face, then pushed back inside the photo, so near an edge the face
    // sits off-centre.
    val left = (rect.x + rect.width / 2 - cropWidth / 2).coerceIn(0, width - cropWidth)
    val top = (rect.y + rect.height / 2 - cropHeight / 2).coerceIn(0, height - cropHeight)
    val cropped = Bitmap.createBitmap(this, left, top, cropWidth, cropHeight)

    val shorter = min(cropWidth, cropHeight)
    val longer = max(cropWidth, cropHeight)
    // The +1 makes each side exceed its minimum, not just reach it. The larger of the two ratios
    // makes both sides pass.
    val scale = max((PHOTO_MIN_SHORT_SIDE + 1).toFloat() / shorter, (PHOTO_MIN_LONG_SIDE + 1).toFloat() / longer)
    if (scale <= 1f) return cropped
    return Bitmap.createScaledBitmap(
        cropped,
        ceil(cropWidth * scale).toInt(),
        ceil(cropHeight * scale).toInt(),
        true
    )
}

/**
 * The face engine's detection box: x, y, width and height in the first four places.
 */
fun toRect(detection: FloatArray): Rect =
    Rect(detection[0].toInt(), detection[1].toInt(), detection[2].toInt(), detection[3].toInt())

// ---- text and values ----

fun validateUUID(uuid: String): Boolean = UUID_REGEX.matches(uuid)

/**
 * Only lowercase keys are stored, because convertRU looks up each letter in lowercase. ъ and ь
 * drop out, and ё becomes e.
 */
private val RU_TO_LATIN = mapOf(
    'а' to "a", 'б' to "b", 'в' to "v", 'г' to "g", 'д' to "d", 'е' to "e", 'ё' to "e",
    'ж' to "zh", 'з' to "z", 'и' to "i", 'й' to "y", 'к' to "k", 'л' to "l", 'м' to "m",
    'н' to "n", 'о' to "o", 'п' to "p", 'р' to "r", 'с' to "s", 'т' to "t", 'у' to "u",
    'ф' to "f", 'х' to "kh", 'ц' to "ts", 'ч' to "ch", 'ш' to "sh", 'щ' to "shch", 'ъ' to "",
    'ы' to "y", 'ь' to "", 'э' to "e", 'ю' to "yu", 'я' to "ya"
)

/**
 * Russian letters written in Latin ones, e.g. "Иванов Пётр" gives "Ivanov Petr"; other
 * characters stay as they are.
 */
fun String.convertRU(): String {
    val sb = StringBuilder(length)
    for (c in this) {
        val latin = RU_TO_LATIN[c.lowercaseChar()]
        when {
            latin == null -> sb.append(c)
            // Only the first letter of a multi-letter spelling becomes uppercase, so Щ gives
            // "Shch" and Ж gives "Zh".
            c.isUpperCase() -> sb.append(latin.replaceFirstChar { it.uppercaseChar() })
            else -> sb.append(latin)
        }
    }
    return sb.toString()
}

/**
 * A number (JSON numbers arrive as Double) or a numeric string as Int; anything else null.
 */
fun Any?.toIntOrNull(): Int? = when (this) {
    is Number -> toInt()
    is String -> parseIntOrNull()
    else -> null
}

/**
 * A string as it is, a number or boolean as text; anything else null.
 */
fun Any?.toStringOrNull(): String? = when (this) {
    is String -> this
    is Number, is Boolean -> toString()
    else -> null
}

fun Any?.toMapOrNull(): Map<*, *>? = this as? Map<*, *>

// ---- screens ----

/**
 * Shows a new screen of the given fragment class, without arguments, in the main activity, the
 * way ViewNavigator switches screens.
 */
fun Fragment.start(fragmentClass: Class<out Fragment>) {
    // When the fragment is not in a MainActivity, this falls back to the app's main activity. With
    // neither, it does nothing.
    val mainActivity = activity as? MainActivity ?: ApplicationMain.mainActivity() ?: return
    // The class needs an accessible no-argument constructor, or this throws. The class's simple
    // name is passed as the tag.
    mainActivity.startFragment(fragmentClass.getDeclaredConstructor().newInstance(), fragmentClass.simpleName)
}
