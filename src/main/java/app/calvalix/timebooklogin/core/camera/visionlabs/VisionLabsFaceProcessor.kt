/*
 * Runs one camera frame through the native face engine and packs the result into a FaceAnalysis,
 * optionally tracking eye states from frame to frame. Each call submits the frame and runs
 * detection and estimation. It returns null if the submit throws or the return code is 1, 2 or 3.
 * Otherwise it computes the descriptor and reads the face rect and the attribute and head pose
 * array. The eye tracking fields keep their values between calls and are cleared only by reset.
 */
package app.calvalix.timebooklogin.core.camera.visionlabs

import app.calvalix.timebooklogin.core.camera.model.FaceAnalysis
import app.calvalix.timebooklogin.core.interfaces.IFaceRecognizer
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.toRect

import ru.visionlab.faceenginemobile.bindings.WrapperJNI

class VisionLabsFaceProcessor : IFaceRecognizer {
    private var mLastSubmissionSuccess = false
    private var mPreviousAnalysisLeftEyeState = 0
    private var mPreviousAnalysisRightEyeState = 0
    private var mEyeWasOpened = false
    private var eyeStateChanged = false
    var isNeedToObserveEyesStates = false

    override fun processFaceRecognition(cameraFrame: ByteArray, width: Int, height: Int): FaceAnalysis? {
        mLastSubmissionSuccess = submitData(cameraFrame, width, height)
        if (!mLastSubmissionSuccess) {
            return null
        }

        var isFailed: Boolean

        var returnCode = WrapperJNI.calcFaceDetectionAndEstimation()

        if (isNeedToObserveEyesStates) {
            val eyesStates = WrapperJNI.getEyesStates()

            val leftEyeState = eyesStates[0]
            val rightEyeState = eyesStates[1]

            checkEyesStateChanged(leftEyeState, rightEyeState)
        }

        // Eye states are read before this check, so a frame that fails here still updates the
        // tracked states.
        isFailed = returnCode == 1
                || returnCode == 2
                || returnCode == 3

        if (isFailed) {
            return null
        }

        // Calculate and get the face descriptor
        WrapperJNI.calcFaceDescriptor()
        log.d("TimeAnalysis", "calcFaceDescriptor Success")
        val faceDescriptorByteArray: ByteArray? = WrapperJNI.getFaceDescriptorByteArray()
        // These come from the states stored by the last observed frame; when observation is off
        // they keep older values, or 0 after a reset.
        val leftEyeClosed = mPreviousAnalysisLeftEyeState == 1
        val rightEyeClosed = mPreviousAnalysisRightEyeState == 1
        val rect = toRect(WrapperJNI.getFaceDetection())
        val qualityArray = WrapperJNI.getFaceAttrEstimationAndHeadPose()
        return FaceAnalysis(true, false, faceDescriptorByteArray, leftEyeClosed, rightEyeClosed, rect, qualityArray)
    }

    private fun submitData(data: ByteArray, width: Int, height: Int): Boolean {
        return try {
            WrapperJNI.submitImage(data, width, height)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }


    /**
     * Until one frame shows both states as 1, this only sets mEyeWasOpened. After that,
     * eyeStateChanged becomes true when either eye moves to state 1 from another value. For
     * example, left and right at 1 and 1 arms it; then left 0 gives false; then left 1 again gives
     * true. The flag is overwritten on every later observed frame.
     */
    private fun checkEyesStateChanged(newLeftEyeState: Int, newRightEyeState: Int) {
        if (mEyeWasOpened) {
            eyeStateChanged = (newLeftEyeState != mPreviousAnalysisLeftEyeState && newLeftEyeState == 1 ||
                    newRightEyeState != mPreviousAnalysisRightEyeState && newRightEyeState == 1)
        } else {
            mEyeWasOpened = newLeftEyeState == 1 && newRightEyeState == 1
        }
        mPreviousAnalysisLeftEyeState = newLeftEyeState
        mPreviousAnalysisRightEyeState = newRightEyeState
    }

    /**
     * Also turns eye observation off, so callers must set isNeedToObserveEyesStates again after a
     * reset.
     */
    override fun reset() {
        isNeedToObserveEyesStates = false
        eyeStateChanged = false
        mEyeWasOpened = false
        mLastSubmissionSuccess = false
        mPreviousAnalysisRightEyeState = 0
        mPreviousAnalysisLeftEyeState = 0
    }

    fun getEyeStateChanged(): Boolean = eyeStateChanged
    /**
     * A value set here lasts only until the next observed frame recomputes the flag.
     */
    fun setEyeStateChanged(eyeStateChanged: Boolean) {
        this.eyeStateChanged = eyeStateChanged
    }
}
