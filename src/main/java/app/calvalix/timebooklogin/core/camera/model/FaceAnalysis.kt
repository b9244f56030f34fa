/*
 * Mutable result of one face analysis: detection flags, eye states, face rectangle, head pose and
 * optional descriptors, plus a liveness flag.
 */
package app.calvalix.timebooklogin.core.camera.model

import com.calvalix.common.model.Rect

data class FaceAnalysis(
    var faceDetected: Boolean = false,
    var smileDetected: Boolean = false,
    var faceDescriptor: ByteArray? = null,
    var isLeftEyeOpened: Boolean,
    var isRightEyeOpened: Boolean,
    var faceRect: Rect,
    var headPose: FloatArray,
    var faceDescriptorDlib: FloatArray? = null,
    var faceIsLive: Boolean = false
)
