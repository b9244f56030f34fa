/*
 * Implements the face recognizer interface; every method in the class returns null or does
 * nothing, so callers must handle a missing face analysis or model path.
 */
package app.calvalix.timebooklogin.core.camera.dlib

import android.content.Context
import android.graphics.Bitmap
import app.calvalix.timebooklogin.core.camera.model.FaceAnalysis
import app.calvalix.timebooklogin.core.interfaces.IFaceRecognizer

class DlibFaceProcessor: IFaceRecognizer{
    fun justDetectFace(bmp: Bitmap): FaceAnalysis? {
       return null
    }

    fun justCalcDescriptor(bitmap: Bitmap, faceAnalysis: FaceAnalysis): FaceAnalysis? {
       return null
    }

    fun getFaceShapeModelPath(context: Context?): String? {
        return null
    }

    fun getFaceRecoModelPath(context: Context?): String? {
        return null
    }

    override fun reset() {
    }

    /**
     * Frame bytes, width and height are ignored, and the result is always null.
     */
    override fun processFaceRecognition(cameraFrame: ByteArray, width: Int, height: Int): FaceAnalysis? {
        return null
    }
}
