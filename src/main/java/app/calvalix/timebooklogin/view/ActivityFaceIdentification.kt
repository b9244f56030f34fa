/*
 * Runs face identification on front-camera frames. It opens a Camera2 or a legacy camera
 * controller, depending on ApplicationSettings.isCamera2, and reacts each time that controller
 * reports a new frame. handleFrame converts the latest YUV frame to an RGB bitmap with
 * RenderScript, rotates it to match the display and passes it to the presenter. Frames are pulled
 * one at a time through getNext. onResume builds the background thread, RenderScript objects and
 * controller, and onPause tears them down, so any resource added to one must also be handled in
 * the other.
 */
package app.calvalix.timebooklogin.view

import android.content.Context
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager

import androidx.lifecycle.Observer

import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.convertToByteArray
import app.calvalix.timebooklogin.rotateImage
import app.calvalix.timebooklogin.toBitmap
import app.calvalix.timebooklogin.core.camera.Camera2Controller
import app.calvalix.timebooklogin.core.camera.CameraController
import app.calvalix.timebooklogin.core.camera.CameraData
import app.calvalix.timebooklogin.core.camera.FrameWrapper
import app.calvalix.timebooklogin.core.camera.dlib.DlibProcessorHolder
import app.calvalix.timebooklogin.core.camera.interfaces.ICameraController
import app.calvalix.timebooklogin.core.camera.utils.MainCameraThreadWraper
import app.calvalix.timebooklogin.core.camera.visionlabs.VisionLabsFaceProcessor
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.interfaces.IUserChecker
import app.calvalix.timebooklogin.presenter.BaseFaceIdentificationPresenter
import app.calvalix.timebooklogin.presenter.FaceIdentificationPresenter
import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository

import com.google.android.material.math.MathUtils

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * A simple [Fragment] subclass.
 * Use the [ActivityFaceIdentification.newInstance] factory method to
 * create an instance of this fragment.
 */
class ActivityFaceIdentification : BaseFaceIdentificationActivity() {

    /**
     * Set by the injection in onCreate; initializePresenter resets it each time it builds a
     * presenter.
     */
    @Inject
    lateinit var mVisionLabsFaceProcessor: VisionLabsFaceProcessor

    /**
     * Passed unchanged to FaceIdentificationPresenter, as is userChecker below.
     */
    @Inject
    lateinit var markRepository: IMarkRepository

    @Inject
    lateinit var userChecker: IUserChecker

    /**
     * Main-looper handler used only for the delayed legacy camera start; onPause clears all its
     * pending callbacks, so a queued initCameras cannot run after a pause.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Created in onResume only on the Camera2 path; reading these lateinit fields on the legacy
     * path would throw.
     */
    private lateinit var mBackgroundThread: HandlerThread
    private lateinit var mBackgroundHandler: Handler

    /**
     * Created together by initRenderScripts and destroyed in onPause. inAllocation is sized for
     * one YUV frame, and outAllocation is created from outBitmap at the preview size.
     */
    private var yuvToRgbIntrinsic: ScriptIntrinsicYuvToRGB? = null
    private var inAllocation: Allocation? = null
    private var outAllocation: Allocation? = null
    private var outBitmap: Bitmap? = null

    private var mRenderScript: RenderScript? = null

    /**
     * Returns the clockwise degrees a frame from the given lens needs. It adds the device rotation
     * to the sensor orientation for a front lens and subtracts it otherwise. Example: a front
     * sensor at 270 with display ROTATION_90 gives 270 + 90 = 360, which becomes 0; a back sensor
     * at 90 with ROTATION_270 gives 90 - 270 = -180, which becomes 180.
     */
    private fun getRotationCompensation(
        context: Context,
        lensFacing: Int
    ): Int {
        // Get the device's current rotation relative to its "native" orientation.
        // Then, from the rotationToDegrees table, look up the angle the image must be
        // rotated to compensate for the device's rotation.
        val deviceRotation = rotationToDegrees.getValue(
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.rotation
        )

        return (context.getSystemService(Context.CAMERA_SERVICE) as CameraManager).let {
            // first throws if no camera has this lens facing, and the !! throws if the orientation
            // is missing; in handleFrame both are caught and the frame is skipped.
            val rotationCompensation = it.cameraIdList.map(it::getCameraCharacteristics).first {
                it.get(CameraCharacteristics.LENS_FACING) == lensFacing
            }.get(CameraCharacteristics.SENSOR_ORIENTATION)!! +
                    deviceRotation * (if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) 1 else -1)

            // floorMod keeps the result in 0..359 even when the subtraction goes negative.
            MathUtils.floorMod(rotationCompensation, 360)
        }
    }

    /**
     * getValue throws for any key other than these four constants. The map is built at
     * construction, so it exists before getRotationCompensation can run.
     */
    private val rotationToDegrees = mapOf(
        Surface.ROTATION_0 to 0,
        Surface.ROTATION_90 to 90,
        Surface.ROTATION_180 to 180,
        Surface.ROTATION_270 to 270
    )

    /**
     * Used only to number the log lines in handleFrame.
     */
    private var counter = 0

    // With Camera2 the frames are handled on the background thread
    private val mCameraObserver: Observer<Boolean> = Observer {
        // On the Camera2 path, the conversion and rotation run on mBackgroundHandler's thread, not
        // on the thread that delivers the observer callback.
        if (ApplicationSettings.isCamera2) {
            mBackgroundHandler.post {
                handleFrame(it)
            }
        } else {
            handleFrame(it)
        }
    }

    private fun handleFrame(frameAvailable: Boolean) {

        // While the presenter is busy, the frame is dropped and this call returns without
        // requesting another one.
        if (mPresenter?.currentlyProcessingFrame == true) return
        Log.i("FrameRate","r")
        Log.i("Counter Start", (counter++).toString())
        try {
            if (frameAvailable && (
                        mMainCameraController!!.lastFrame != null)
            ) {
                Log.i("TimeAnalysis", "face search started")

                // Converts the frame into outBitmap
                mMainCameraController!!.lastFrame!!.toBitmap(
                    yuvToRgbIntrinsic,
                    inAllocation,
                    outAllocation,
                    outBitmap
                )
                // outBitmap is one reused buffer, so the rotated copy is what goes on to the
                // presenter.
                var cleanBitmap = outBitmap!!

                val rotation = getRotationCompensation(requireContext(), CameraCharacteristics.LENS_FACING_FRONT)
                cleanBitmap = cleanBitmap.rotateImage(rotation)
                // Stores the size of the bitmap after rotation.
                resizedPreviewSize = Size(cleanBitmap.width, cleanBitmap.height)

                // colorDataSize swaps the preview's width and height; for example, a 640x480
                // preview is reported as 480x640.
                mPresenter?.processData(
                    FrameWrapper(
                        colorData = cleanBitmap.convertToByteArray(),
                        colorDataSize = Size(CameraData.mainCameraPreviewSize!!.height, CameraData.mainCameraPreviewSize!!.width),
                        colorDataYuv = mMainCameraController!!.lastFrame!!,
                        bmp = cleanBitmap
                    )
                )
            }
        } catch (e: Exception) {
            // Any exception, such as a missing front camera or a null size, skips this frame only;
            // getNext below still runs.
            e.printStackTrace()
        }

        Log.i("Counter Get Next", (counter-1).toString())

        // Asks the controller for another frame; its arrival triggers mCameraObserver again, which
        // closes the loop.
        mMainCameraController?.getNext()
    }

    /**
     * Removes only mCameraObserver; the cameraAvailableObservable observer stays bound to this
     * lifecycle owner.
     */
    override fun unsubscribeFromCameraSignals() {
        mMainCameraController?.onNewFrameAvailable?.removeObserver(mCameraObserver)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Injection runs before super.onCreate, so the @Inject fields are set before any
        // base-class code in onCreate runs.
        ApplicationMain.appComponent()?.inject(this)

        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (ApplicationSettings.isCamera2) {
            // The background thread is started on every resume, as onPause quits it.
            mBackgroundThread = HandlerThread("Background")
            mBackgroundThread.start()
            mBackgroundHandler = Handler(mBackgroundThread.looper)
            initCameras()
        } else {
            // The legacy camera starts 150 ms later on the main thread; if onPause comes first,
            // removeCallbacksAndMessages cancels it.
            handler.postDelayed({ initCameras() }, 150)
        }
    }

    /**
     * Setup presenter
     */
    override fun initializePresenter(): BaseFaceIdentificationPresenter {
        mVisionLabsFaceProcessor.reset()
        // The Dlib processor is created once and kept in DlibProcessorHolder, so it is reused on
        // later presenter builds; it is passed only when extended search is on.
        if (ApplicationSettings.isExtendedSearch && DlibProcessorHolder.dlibFaceProcessor == null) {
            DlibProcessorHolder.init()
        }
        return FaceIdentificationPresenter(
            markRepository,
            userChecker,
            mTrackType,
            mVisionLabsFaceProcessor,
            if (ApplicationSettings.isExtendedSearch) DlibProcessorHolder.dlibFaceProcessor else null,
            Size(CameraData.mainCameraPreviewSize!!.height, CameraData.mainCameraPreviewSize!!.width),
            locationManager,
            this)
    }

    /**
     * Does nothing while mRenderScript is null, so initCameras creates mRenderScript before
     * calling this. For a 640x480 preview, yuvDatalength is 640 * 480 * 3 / 2 = 460800 bytes.
     */
    private fun initRenderScripts() {

        //RenderScript Init
        mRenderScript?.let { renderScript ->
            yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(
                renderScript,
                Element.U8_4(renderScript)
            )

            val yuvDatalength =
                CameraData.mainCameraPreviewSize!!.width * CameraData.mainCameraPreviewSize!!.height * 3 / 2
            inAllocation = Allocation.createSized(
                renderScript,
                Element.U8(renderScript),
                yuvDatalength
            )

            outBitmap = Bitmap.createBitmap(
                CameraData.mainCameraPreviewSize!!.width,
                CameraData.mainCameraPreviewSize!!.height,
                Bitmap.Config.ARGB_8888
            )

            outAllocation = Allocation.createFromBitmap(renderScript, outBitmap)

            yuvToRgbIntrinsic?.setInput(inAllocation)
        }

    }

    private fun initCameras() {

        // Both handlers are dereferenced with !! in the Camera2Controller call below, so the
        // threads are restarted if either is missing.
        if (ApplicationSettings.isCamera2 &&
            (MainCameraThreadWraper.backgroundHandler == null || MainCameraThreadWraper.imageDataBackgroundHandler == null)) {
            MainCameraThreadWraper.restartCameraThreads()
        }

        mRenderScript = RenderScript.create(requireContext())

        if (ApplicationSettings.isCamera2) { //Camera2

            val manager = requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager

            initRenderScripts()

            // The view's aspect ratio uses height and width swapped, matching the swapped frame
            // size given to the presenter.
            val preview = view?.findViewById<View>(R.id.preview) as AutoFitTextureView
            preview.setAspectRatio(CameraData.mainCameraPreviewSize!!.height, CameraData.mainCameraPreviewSize!!.width)
            // isCamerasReversed chooses camera id "0" instead of "1".
            mMainCameraController = Camera2Controller(
                CameraData.mainCameraPreviewSize!!,
                manager,
                preview,
                MainCameraThreadWraper.backgroundHandler!!,
                MainCameraThreadWraper.imageDataBackgroundHandler!!,
                if (ApplicationSettings.isCamerasReversed) "0" else "1"
            )
            mMainCameraController?.startCameraCapture()
            // Request the next frame whenever the camera becomes available
            mMainCameraController?.cameraAvailableObservable?.observe(this, Observer {
                if (it) {
                    mMainCameraController?.getNext()
                }
            })
            mMainCameraController?.onNewFrameAvailable?.observe(this, mCameraObserver)
        } else { //Camera 1
            mMainCameraController = CameraController(view?.findViewById<View>(R.id.preview3) as SurfaceView)
            // The legacy controller is given the current display rotation when it is initialized.
            mMainCameraController?.initializeCamera(requireActivity().windowManager.defaultDisplay.rotation)
            initRenderScripts()
            mMainCameraController?.startCameraCapture()
            mMainCameraController?.onNewFrameAvailable?.observe(this, mCameraObserver)

        }

    }

    override fun onPause() {
        handler.removeCallbacksAndMessages(null)
        // Capture stops before any of the resources below are released.
        mMainCameraController?.stopCameraCapture()
        if (ApplicationSettings.isCamera2) {
            // Pending frames are dropped and the frame in progress finishes before the RenderScript
            // resources and outBitmap it uses are released below. onResume starts a new thread.
            mBackgroundThread.quit()
            // join blocks until a frame already running on the thread has finished, so that frame
            // cannot touch the objects released below.
            mBackgroundThread.join()
            // The camera threads are restarted in a coroutine started from this class's scope.
            launch {
                MainCameraThreadWraper.restartCameraThreads()
            }
        }

        if (mRenderScript != null) {
            // finish waits for queued RenderScript work to complete before destroy releases the
            // context.
            mRenderScript?.finish()
            mRenderScript?.destroy()
            mRenderScript = null
        }

        if (yuvToRgbIntrinsic != null) {
            yuvToRgbIntrinsic?.destroy()
            yuvToRgbIntrinsic = null
        }

        if (inAllocation != null) {
            inAllocation?.destroy()
            inAllocation = null
        }

        if (outAllocation != null) {
            outAllocation?.destroy()
            outAllocation = null
        }

        if (outBitmap != null) {
            // outBitmap is recycled; the background thread has ended above, so no frame in
            // progress still uses it.
            outBitmap?.recycle()
            outBitmap = null
        }


        // LivenessResultHolder.face lives outside this instance; clearing it here keeps a stale
        // face from carrying over to the next resume.
        if (LivenessResultHolder.face != null) {
            LivenessResultHolder.face = null
        }
        super.onPause()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment ActivityFaceIdentification.
         */
        fun newInstance(args: Bundle? = null) = ActivityFaceIdentification().apply {
            // Arguments are set only when a bundle is given; otherwise the fragment keeps its
            // default arguments.
            args?.let {
                arguments = it
            }
        }
    }
}
