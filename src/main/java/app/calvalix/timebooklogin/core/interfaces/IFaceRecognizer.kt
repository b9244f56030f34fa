/*
 * Analyses one raw YUV frame of given size into an optional face result.
 */
package app.calvalix.timebooklogin.core.interfaces

import app.calvalix.timebooklogin.core.camera.model.FaceAnalysis

interface IFaceRecognizer {

    fun processFaceRecognition(yuvImage: ByteArray, w: Int, h: Int): FaceAnalysis?

    fun reset()

}
