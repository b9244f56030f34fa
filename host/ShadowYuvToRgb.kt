// Stands in for RenderScript's YUV-to-RGB intrinsic on the device's GPU/CPU driver: Robolectric creates
// RenderScript objects but its native calls move no data. These shadows keep an allocation's bytes in
// Java and do the NV21-to-RGBA conversion that ScriptIntrinsicYuvToRGB.forEach does on a device.
package app.calvalix.timebooklogin.host

import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.ScriptIntrinsicYuvToRGB
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow

/** An allocation's contents: the bytes copied in, or the ARGB pixels a kernel wrote. */
@Implements(Allocation::class)
class ShadowAllocation {
    @RealObject
    lateinit var real: Allocation
    var bytes: ByteArray? = null
    var pixels: IntArray? = null

    @Implementation
    fun copyFrom(d: ByteArray) {
        // The copy keeps later writes to the caller's array from changing what forEach converts.
        bytes = d.copyOf()
    }

    @Implementation
    fun copyTo(b: Bitmap) {
        // With no converted pixels yet (no forEach, or it had no input), the bitmap is left
        // untouched.
        val p = pixels ?: return
        b.setPixels(p, 0, b.width, 0, 0, b.width, b.height)
    }
}

/** Converts the NV21 bytes of its input allocation into the output allocation's pixels (BT.601, as the intrinsic). */
@Implements(ScriptIntrinsicYuvToRGB::class)
class ShadowScriptIntrinsicYuvToRGB {
    private var input: Allocation? = null

    @Implementation
    fun setInput(ain: Allocation?) {
        input = ain
    }

    @Implementation
    fun forEach(aout: Allocation) {
        // With no input, or an input never filled by copyFrom, the output keeps its earlier
        // pixels.
        val yuv = input?.let { Shadow.extract<ShadowAllocation>(it).bytes } ?: return
        val w = aout.type.x
        val h = aout.type.y
        Shadow.extract<ShadowAllocation>(aout).pixels = nv21ToArgb(yuv, w, h)
    }
}

fun nv21ToArgb(yuv: ByteArray, w: Int, h: Int): IntArray {
    val out = IntArray(w * h)
    for (j in 0 until h) {
        // The chroma plane starts after the w*h luma bytes, and each w-byte chroma row serves two
        // image rows. For example, w=4, h=4, j=3 gives 16 + 1*4 = 20.
        val uv = w * h + (j shr 1) * w
        for (i in 0 until w) {
            val y = 1.164f * ((yuv[j * w + i].toInt() and 0xff) - 16)
            // Clearing the low bit makes each pixel pair read the same V,U pair (i=3 reads from
            // 2); V comes before U.
            val v = (yuv[uv + (i and 1.inv())].toInt() and 0xff) - 128
            val u = (yuv[uv + (i and 1.inv()) + 1].toInt() and 0xff) - 128
            val r = clamp(y + 1.596f * v)
            val g = clamp(y - 0.813f * v - 0.391f * u)
            val b = clamp(y + 2.018f * u)
            // Alpha is always opaque.
            out[j * w + i] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
        }
    }
    return out
}

/** The camera's side: ARGB pixels to NV21 (Y plane, then V and U interleaved for each 2x2 block). */
fun argbToNv21(argb: IntArray, w: Int, h: Int): ByteArray {
    // Luma takes w*h bytes, and chroma takes half that again. For example, 640x480 gives 460800
    // bytes.
    val out = ByteArray(w * h * 3 / 2)
    for (j in 0 until h) for (i in 0 until w) {
        val c = argb[j * w + i]
        val r = (c shr 16) and 0xff
        val g = (c shr 8) and 0xff
        val b = c and 0xff
        out[j * w + i] = clamp(0.257f * r + 0.504f * g + 0.098f * b + 16).toByte()
        // Each 2x2 block takes its chroma from the top-left pixel only, with no averaging.
        if (j % 2 == 0 && i % 2 == 0) {
            // This matches the index nv21ToArgb reads for even i.
            val at = w * h + (j shr 1) * w + i
            out[at] = clamp(0.439f * r - 0.368f * g - 0.071f * b + 128).toByte()
            out[at + 1] = clamp(-0.148f * r - 0.291f * g + 0.439f * b + 128).toByte()
        }
    }
    return out
}

/**
 * This truncates toward zero before clamping, so -3.7 becomes -3 and then 0.
 */
private fun clamp(v: Float): Int = v.toInt().coerceIn(0, 255)
