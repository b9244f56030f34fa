package app.calvalix.timebooklogin.core.camera.visionlabs

import app.calvalix.timebooklogin.core.camera.interfaces.IFaceExtractor

import com.calvalix.common.model.Rect

import kotlin.math.max
import kotlin.math.min

import ru.visionlab.faceenginemobile.bindings.WrapperJNI

/**
 * Each call submits the frame again, because WrapperJNI keeps only the last submitted image.
 */
class VisionLabsFaceExtractor : IFaceExtractor {
    override fun getFaces(frame: ByteArray, frameWidth: Int, frameHeight: Int):List<Rect> {
        WrapperJNI.submitImage(frame, frameWidth, frameHeight)
        val faces = WrapperJNI.calcFaceDetections()
        return faces.toList()
    }

    override fun getEyes(frame: ByteArray, frameWidth: Int, frameHeight: Int): FloatArray {
        WrapperJNI.submitImage(frame, frameWidth, frameHeight)
        WrapperJNI.calcFaceDetectionAndEstimation()
        // Landmark indices 36 to 45 are read directly, so both arrays must hold at least 46
        // entries.
        val lX = WrapperJNI.getFaceLandmarksX()
        val lY = WrapperJNI.getFaceLandmarksY()
        // Left eye box: left x, top y as the smaller of two points, right x, bottom y as the
        // larger of two points.
        val left = listOf(
            lX[36],
            min(lY[37], lY[38]),
            lX[39],
            max(lY[40], lY[41]))
        // Right eye box reuses lY[40] from the left eye for its bottom edge.
        val right = listOf(
            lX[42],
            lY[43],
            lX[45],
            lY[40])
        return (left + right).toFloatArray()
    }
}
