// Stands in for the VisionLabs FaceEngine mobile binding (ru.visionlab.faceenginemobile.bindings.WrapperJNI,
// a native library). Plain stand-in: faces are the regions of the picture that differ from its
// background (stubs.vision.FaceRegions); the main face is the largest; the descriptor is made from
// the main face's down-scaled pixels; head pose 0, eyes open, no smile.
// Images come as RGBA_8888 bytes (Bitmap.copyPixelsToBuffer layout) of width x height.
package ru.visionlab.faceenginemobile.bindings

import com.calvalix.common.model.Rect
import stubs.vision.FaceRegions
import stubs.vision.PixelSource
import stubs.vision.Region
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt

object WrapperJNI {
    /** The descriptor is a DESCRIPTOR_GRID x DESCRIPTOR_GRID grid of RGB averages: 300 bytes. */
    private const val DESCRIPTOR_GRID = 10
    private const val LANDMARKS = 68

    // The engine keeps only the last submitted image and what was computed from it.
    private var image: PixelSource? = null
    private var width = 0
    private var height = 0
    private var face: Region? = null
    private var descriptor: ByteArray? = null

    /** The stand-in needs no model files; the data folder is accepted as the engine's is. */
    fun initFaceEngine(dataPath: String): Boolean = true

    fun initEngine(dataPath: String): Boolean = true

    /** Throws IllegalArgumentException when the bytes are not an RGBA image of that size. */
    @Synchronized
    fun submitImage(data: ByteArray, width: Int, height: Int) {
        image = FaceRegions.rgba(data, width, height)
        this.width = width
        this.height = height
        face = null
        descriptor = null
    }

    /** Every face of the submitted image, largest first. */
    @Synchronized
    fun calcFaceDetections(): Array<Rect> {
        val src = image ?: return emptyArray()
        return FaceRegions.find(src, width, height).map { Rect(it.x, it.y, it.width, it.height) }.toTypedArray()
    }

    /** 0 when a face was found (the main face is kept for the getters), 1 when there is none. */
    @Synchronized
    fun calcFaceDetectionAndEstimation(): Int {
        val src = image ?: return 1
        face = FaceRegions.find(src, width, height).firstOrNull()
        descriptor = null
        return if (face != null) 0 else 1
    }

    /** The main face as x, y, width, height (zeros when there is none). */
    @Synchronized
    fun getFaceDetection(): FloatArray {
        val f = face ?: return FloatArray(4)
        return floatArrayOf(f.x.toFloat(), f.y.toFloat(), f.width.toFloat(), f.height.toFloat())
    }

    /** Attribute estimates at 0..2, head pose (pitch, yaw, roll) at 3..5: all 0. */
    fun getFaceAttrEstimationAndHeadPose(): FloatArray = FloatArray(6)

    /** Left and right eye: 1 = open. */
    fun getEyesStates(): IntArray = intArrayOf(1, 1)

    /** Smile, mouth-open and occlusion estimates: no smile. */
    fun getSmileEstimation(): FloatArray = FloatArray(3)

    /** 68 landmarks in the usual layout (36..41 left eye, 42..47 right eye), placed in the main face box. */
    @Synchronized
    fun getFaceLandmarksX(): FloatArray = landmarks(true)

    @Synchronized
    fun getFaceLandmarksY(): FloatArray = landmarks(false)

    private fun landmarks(xs: Boolean): FloatArray {
        val f = face ?: return FloatArray(LANDMARKS)
        // each eye: corner, two upper points, corner, two lower points, around its centre
        val dx = floatArrayOf(-1f, -0.4f, 0.4f, 1f, 0.4f, -0.4f)
        val dy = floatArrayOf(0f, -1f, -1f, 0f, 1f, 1f)
        return FloatArray(LANDMARKS) { i ->
            val eye = when (i) { in 36..41 -> 0.3f; in 42..47 -> 0.7f; else -> -1f }
            if (xs) f.x + f.width * (if (eye < 0) 0.5f else eye + 0.08f * dx[(i - 36) % 6])
            else f.y + f.height * (if (eye < 0) 0.6f else 0.4f + 0.03f * dy[(i - 36) % 6])
        }
    }

    /**
     * The main face's colours on a 10 x 10 grid over the square around its box (so its shape
     * counts too), R, G, B per cell.
     */
    @Synchronized
    fun calcFaceDescriptor() {
        val src = image
        val f = face
        if (src == null || f == null) {
            descriptor = null
            return
        }
        val side = max(f.width, f.height)
        val cells = FaceRegions.sample(src, width, height, f.x + (f.width - side) / 2, f.y + (f.height - side) / 2,
            side, side, DESCRIPTOR_GRID)
        val out = ByteArray(cells.size * 3)
        for (i in cells.indices) {
            out[i * 3] = (cells[i] shr 16).toByte()
            out[i * 3 + 1] = (cells[i] shr 8).toByte()
            out[i * 3 + 2] = cells[i].toByte()
        }
        descriptor = out
    }

    @Synchronized
    fun getFaceDescriptorByteArray(): ByteArray? = descriptor

    /**
     * Similarity 0..1: 1 - 4 x the mean colour difference of the two grids, taking the best of the
     * grid's 8 turns and mirrorings (a camera frame may come rotated or mirrored).
     */
    fun matchDescriptors(first: ByteArray, second: ByteArray): Float {
        if (first.size != second.size || first.isEmpty()) return 0f
        val n = sqrt(first.size / 3.0).toInt()
        if (n * n * 3 != first.size) return max(0f, 1f - 4f * difference(first, second) { it })
        var best = 0f
        for (turn in 0 until 8) {
            val similarity = 1f - 4f * difference(first, second) { cell ->
                var x = cell % n
                var y = cell / n
                if (turn >= 4) x = n - 1 - x
                repeat(turn % 4) { val t = x; x = n - 1 - y; y = t }
                y * n + x
            }
            best = max(best, similarity)
        }
        return best
    }

    /** Mean absolute difference 0..1 of first's cells and second's cells mapped by [map]. */
    private inline fun difference(first: ByteArray, second: ByteArray, map: (Int) -> Int): Float {
        var sum = 0L
        for (cell in 0 until first.size / 3) {
            val other = map(cell)
            for (c in 0..2) sum += abs((first[cell * 3 + c].toInt() and 255) - (second[other * 3 + c].toInt() and 255))
        }
        return sum / (first.size * 255f)
    }
}
