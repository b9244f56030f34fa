/*
 * Wraps the native face engine as a face extractor. Each call first submits the frame to the
 * engine and then reads that frame's results back from it. getFaces returns the detected face
 * rectangles. getEyes runs detection with estimation and builds one box per eye from the face
 * landmark points.
 */
package app.calvalix.timebooklogin.core.camera.visionlabs

import app.calvalix.timebooklogin.core.camera.interfaces.IFaceExtractor

import com.calvalix.common.model.Rect

import kotlin.math.max
import kotlin.math.min

import ru.visionlab.faceenginemobile.bindings.WrapperJNI

class VisionLabsFaceExtractor : IFaceExtractor {
    override fun getFaces(frame: ByteArray, frameWidth: Int, frameHeight: Int):List<Rect> {
        WrapperJNI.submitImage(frame, frameWidth, frameHeight)
        val faces = WrapperJNI.calcFaceDetections()
        return faces.toList()
    }

    override fun getEyes(frame: ByteArray, frameWidth: Int, frameHeight: Int): FloatArray {
        WrapperJNI.submitImage(frame, frameWidth, frameHeight)
        WrapperJNI.calcFaceDetectionAndEstimation()
        // Landmark indices 36 to 47 are read directly, so both arrays must hold at least 48
        // entries.
        val lX = WrapperJNI.getFaceLandmarksX()
        val lY = WrapperJNI.getFaceLandmarksY()
        // Left eye box as four numbers: the x of point 36, the smaller y of points 37 and 38, the
        // x of point 39, and the larger y of points 40 and 41. With the right box appended, the
        // result holds 8 floats.
        val left = listOf(
            lX[36],
            min(lY[37], lY[38]),
            lX[39],
            max(lY[40], lY[41]))
        // Right eye box, built the same way from points 42 to 47.
        val right = listOf(
            lX[42],
            min(lY[43], lY[44]),
            lX[45],
            max(lY[46], lY[47]))
        return (left + right).toFloatArray()
    }
}
