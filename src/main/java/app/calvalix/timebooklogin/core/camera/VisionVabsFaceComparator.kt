/*
 * Decides whether two face descriptors match by scoring them through the native matcher and
 * checking the score against a fixed threshold.
 */
package app.calvalix.timebooklogin.core.camera

import app.calvalix.timebooklogin.core.camera.interfaces.IFaceComparator
import app.calvalix.timebooklogin.log
import ru.visionlab.faceenginemobile.bindings.WrapperJNI

class VisionVabsFaceComparator : IFaceComparator {
    companion object {
        private const val MIN_RATE = 0.85f
    }

    override fun compare(sourceFaceDescription: ByteArray, comparativeFaceDescription: ByteArray): Boolean {
        val faceDescriptorMatch = WrapperJNI.matchDescriptors(sourceFaceDescription, comparativeFaceDescription)
        log.d("CAMERA_WORK"," faceDescriptor match: $faceDescriptorMatch ")
        // The test is strictly greater, so a score of exactly 0.85 counts as no match.
        return faceDescriptorMatch > MIN_RATE
    }
}
