/*
 * Face identification presenter that passes all its dependencies to
 * BaseFaceIdentificationPresenter and overrides two of its hooks, the liveness check and
 * brightness alignment. It declares CoroutineScope but does not define coroutineContext, so that
 * comes from the base class.
 */
package app.calvalix.timebooklogin.presenter

import android.graphics.Bitmap
import android.util.Size

import app.calvalix.timebooklogin.core.Liveness
import app.calvalix.timebooklogin.core.camera.FrameWrapper
import app.calvalix.timebooklogin.core.camera.dlib.DlibFaceProcessor
import app.calvalix.timebooklogin.core.camera.visionlabs.VisionLabsFaceProcessor
import app.calvalix.timebooklogin.core.interfaces.IUserChecker
import app.calvalix.timebooklogin.infrastructure.utils.LocationManager
import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository
import app.calvalix.timebooklogin.view.interfaces.IFaceIdentificationView

import kotlinx.coroutines.CoroutineScope

class FaceIdentificationPresenter(
        markRepository: IMarkRepository,
        faceComparator: IUserChecker,
        trackType: Int,
        private val mFaceRecognizer: VisionLabsFaceProcessor,
        private val mFaceRecognizerDlib: DlibFaceProcessor?,
        previewSize: Size,
        locationManager: LocationManager,
        baseView: IFaceIdentificationView
) : BaseFaceIdentificationPresenter(
        mMarkRepository = markRepository,
        mFaceComparator = faceComparator,
        type = trackType,
        mFaceRecognizer = mFaceRecognizer,
        mFaceRecognizerDlib = mFaceRecognizerDlib,
        mLocationManager = locationManager,
        previewSize = previewSize,
        baseView = baseView
), CoroutineScope {

    /**
     * Runs Liveness.check and copies faceNotFound and livenessNotPassed onto the frame only when
     * liveness fails. When it passes, the frame's existing flags stay as they were. The same frame
     * object is returned either way.
     */
    override fun checkLivenees(frameWrapper: FrameWrapper): FrameWrapper {
        with(Liveness.check(frameWrapper)) {
            if (this.livenessNotPassed) {
                frameWrapper.faceNotFound = this.faceNotFound
                frameWrapper.livenessNotPassed = this.livenessNotPassed
            }

            return frameWrapper
        }
    }

    /**
     * Returns null for every frame, so no brightness-adjusted bitmap is produced.
     */
    override fun alignBrightness(frame: ByteArray) : Bitmap? {
        return null
    }
}
