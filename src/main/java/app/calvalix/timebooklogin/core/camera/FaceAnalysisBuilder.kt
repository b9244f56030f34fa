/*
 * Runs one image through the native face engine and gathers the results into a FaceAnalysis.
 * forData submits the image, and each later step calls WrapperJNI only when submission succeeded
 * and, after detection, a face was found; otherwise the step leaves its fields unchanged. The
 * native calls act on the last submitted image, so the order is forData, withFaceDetection, then
 * the smile, eye and descriptor steps, then withLivelinessCheck and build. Fields are never reset,
 * so a reused builder carries earlier results.
 */
package app.calvalix.timebooklogin.core.camera

import app.calvalix.timebooklogin.core.camera.interfaces.IFaceAnalysisBuilder
import app.calvalix.timebooklogin.core.camera.model.FaceAnalysis
import app.calvalix.timebooklogin.log
import com.calvalix.common.model.Rect
import ru.visionlab.faceenginemobile.bindings.WrapperJNI

class FaceAnalysisBuilder : IFaceAnalysisBuilder {
    /**
     * Gates every later step; it stays unchanged when forData receives null.
     */
    private var mSubmissionSuccess: Boolean = false
    private var mIsLivelinessEnable: Boolean = false
    private var mFaceDetected: Boolean = false
    private var mSmileDetected: Boolean = false
    private var mIsLeftOpened: Boolean = false
    private var mIsRightOpened: Boolean = false
    private var mFaceDescriptor: ByteArray? = null
    private var mFaceIsLive: Boolean = false

    companion object {

        /**
         * Applies only to the first smile value; the other two are checked against a literal band
         * from 0.2 to 0.8.
         */
        private const val SMILE_LEVEL: Float = 0.2f

        fun emptyFaceAnalysis(): FaceAnalysis {
            // Has the same shape as a build result with nothing found: all flags false, no
            // descriptor, an empty Rect and six zeros.
            return FaceAnalysis(false, false, null, false, false, Rect(), FloatArray(6))
        }
    }

    override fun forData(data: ByteArray?, width: Int, height: Int): IFaceAnalysisBuilder {
        data?.let {
            // Any exception from submission is printed and turns into false, which skips every
            // later native call.
            mSubmissionSuccess = try {
                WrapperJNI.submitImage(data, width, height)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
        return this
    }

    override fun withFaceDetection(): IFaceAnalysisBuilder {
        if (!mSubmissionSuccess) return this
        val t = System.currentTimeMillis()
        val detectStatus: Int = WrapperJNI.calcFaceDetectionAndEstimation()
        val r = System.currentTimeMillis() - t
        log.d("CAMERA_PROCCES", "calcFaceDetectionAndEstimation time $r")
        // statuses 1, 2 and 3 mean that no usable face was found
        mFaceDetected = detectStatus != 1 && detectStatus != 2
                && detectStatus != 3
        return this
    }

    override fun withSmileDetection(): IFaceAnalysisBuilder {
        return if (!mFaceDetected || !mSubmissionSuccess) this
        else {
            val smileProbability: FloatArray = WrapperJNI.getSmileEstimation()
            // For example, values [0.1, 0.5, 0.9] fail the first test, but 0.5 lies inside the
            // band, so a smile is detected.
            mSmileDetected = (smileProbability[0] > SMILE_LEVEL) || (smileProbability[1] > 0.2 && smileProbability[1] < 0.8) || (smileProbability[2] > 0.2 && smileProbability[2] < 0.8)
            this
        }
    }

    override fun withEyesDetection(): IFaceAnalysisBuilder {
        return if (!mFaceDetected || !mSubmissionSuccess) this
        else {
            val t = System.currentTimeMillis()
            val eyeStatuses = WrapperJNI.getEyesStates()
            val r = System.currentTimeMillis() - t
            log.d("CAMERA_PROCCES", "getEyesStates time $r")
            // Only status 1 counts as open; any other value leaves the eye marked closed.
            mIsLeftOpened = eyeStatuses[0] == 1
            mIsRightOpened = eyeStatuses[1] == 1
            this
        }
    }

    override fun withCalculationOfFaceDescriptor(): IFaceAnalysisBuilder {
        return if (!mFaceDetected || !mSubmissionSuccess) this
        else {
            val t = System.currentTimeMillis()
            WrapperJNI.calcFaceDescriptor()
            val r = System.currentTimeMillis() - t
            log.d("CAMERA_PROCCES", "calcFaceDescriptor time $r")
            // Read right after calcFaceDescriptor, because the byte array comes from the native
            // state that call computes.
            mFaceDescriptor = WrapperJNI.getFaceDescriptorByteArray()
            this
        }
    }


    override fun withLivelinessCheck(faceAnalysis: FaceAnalysis?, needToLivelinessValidate: Boolean): IFaceAnalysisBuilder {
        mIsLivelinessEnable = needToLivelinessValidate
        return if (!mFaceDetected || !mSubmissionSuccess || !needToLivelinessValidate) this
        else {
            // The face counts as live when an eye that was open in the previous analysis is now
            // closed, or when a smile was detected; withEyesDetection and withSmileDetection must
            // run first. A null faceAnalysis throws here when detection succeeded and the check is
            // enabled.
            mFaceIsLive = faceAnalysis!!.isLeftEyeOpened.and(mIsLeftOpened.not()) ||
                    faceAnalysis.isRightEyeOpened.and(mIsRightOpened.not()) || mSmileDetected
            this
        }
    }

    /**
     * The liveness result is returned as faceIsLive; the rectangle and the six-value array are
     * always empty defaults.
     */
    override fun build(): FaceAnalysis {
        return FaceAnalysis(mFaceDetected, mSmileDetected, mFaceDescriptor, mIsLeftOpened, mIsRightOpened, Rect(), FloatArray(6), faceIsLive = mFaceIsLive)
    }
}
