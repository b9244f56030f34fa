/*
 * Opens one hardware camera, picks its preview and photo sizes, sizes a SurfaceView to the
 * preview's aspect ratio, runs the preview and hands single NV21 frames to observers.
 * initializeCamera(displayRotation) must run before startCameraCapture, because it opens the
 * camera and sets the sizes and camera info that configureCamera and configureSurfaceView read.
 * startCameraCapture sets the camera parameters and then, on the view's message queue, resizes the
 * view. The preview is then started either directly or from surfaceChanged, and
 * configuredSurfaceView lets only the first of these start it. Each delivered frame unregisters
 * the preview callback, so getNext must be called to receive the next one, and stopCameraCapture
 * releases the camera.
 */
package app.calvalix.timebooklogin.core.camera

import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.RectF
import android.hardware.Camera
import android.util.Size
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.lifecycle.MutableLiveData
import app.calvalix.timebooklogin.core.camera.interfaces.ICameraController
import app.calvalix.timebooklogin.core.camera.model.PreviewSize
import app.calvalix.timebooklogin.core.camera.utils.CameraUtils
import app.calvalix.timebooklogin.log
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class CameraController(preview: SurfaceView) : ICameraController, Camera.PreviewCallback {
    /**
     * Held weakly so the controller does not keep the view alive; each use reads get() and skips
     * the work when the view is gone.
     */
    val mPreviewView: WeakReference<SurfaceView> = WeakReference<SurfaceView>(preview)
    private val rgbaFrameObservable = MutableLiveData<ByteArray>()
    /**
     * When false, onPreviewFrame drops frames and leaves the preview callback registered.
     */
    var isNeedToSendPreview = true

    /**
     * Assigned only in initializePhotoSizes, so reading it before initializeCamera throws
     * UninitializedPropertyAccessException.
     */
    public override lateinit var previewSize: PreviewSize
    private var mCamera: Camera? = null
    private var mCameraInfo: Camera.CameraInfo? = null
    private var mPreviewCallbackBuffer: ByteArray? = null

    /**
     * These -1 values mean "not set yet"; initializeCamera and initializePhotoSizes fill them.
     */
    private var mCameraId: Int = -1
    private var mDisplayRotation: Int = -1
    private var mPreviewWidth: Int = -1
    private var mPreviewHeight: Int = -1
    private var mPhotoWidth: Int = -1
    private var mPhotoHeight: Int = -1
    private var mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT
    private var mHolderCallback: HolderCallback = HolderCallback()
    /**
     * Guards startCameraPreview so the preview is started once per capture, whether the trigger
     * is configureSurfaceView or surfaceChanged.
     */
    private val configuredSurfaceView: AtomicBoolean = AtomicBoolean(false)

    fun getRgbaFrameObservable(): MutableLiveData<ByteArray> {
        return rgbaFrameObservable
    }

    /**
     * The steps run in this order because initializePhotoSizes uses mCamera!! and mCameraInfo!!,
     * which only the private initializeCamera sets.
     */
    public override fun initializeCamera(displayRotation: Int) {
        time = System.currentTimeMillis()
        mDisplayRotation = displayRotation
        initializeCamera()
        initializePhotoSizes()
    }

    private fun initializeCamera() {
        // The front camera is tried first, and a -1 id is taken to mean there is no camera with
        // that facing.
        mCameraId = CameraUtils.getCameraIdWithFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
        mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT
        if (mCameraId == -1) {
            mCameraId = CameraUtils.getCameraIdWithFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
            mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK
        }
        // Camera.open is not wrapped in a try, so a camera that is busy or missing raises its
        // RuntimeException to the caller.
        mCamera = Camera.open(mCameraId)
        val nt = System.currentTimeMillis() - time

        log.e("WTTTF","initializeCamera "+mCamera+" "+nt+" "+this)

        val info = Camera.CameraInfo()
        mCameraInfo = info
        Camera.getCameraInfo(mCameraId, info)

        mCamera?.setDisplayOrientation(CameraUtils.getCameraOrientationForDisplay(mDisplayRotation, mCameraInfo!!))
    }

    public override fun startCameraCapture() {
        // Runs synchronously, so the parameters are applied before the posted layout work can
        // start the preview.
        configureCamera()
        val preview: SurfaceView? = mPreviewView.get()
        if (preview != null) {
            // Posting defers the sizing until the view has been measured, because
            // configureSurfaceView reads measuredWidth and measuredHeight.
            preview.post(Runnable {
                val previewView: SurfaceView? = mPreviewView.get()
                if (previewView != null) {
                    configureSurfaceView(previewView)
                    // Removing the callback before adding it keeps a repeated startCameraCapture
                    // from registering it twice.
                    previewView.holder.removeCallback(mHolderCallback)
                    previewView.holder.addCallback(mHolderCallback)
                }
            })
        }
    }

    public override fun getNext() {
        // Re-arms the callback, which onPreviewFrame removes after each delivered frame.
        mCamera?.setPreviewCallback(this)
    }

    /**
     * The camera is released and nulled, so a new capture needs initializeCamera again;
     * configuredSurfaceView is reset so that capture starts the new camera's preview.
     */
    public override fun stopCameraCapture() {
        // The holder callback is removed first so that a later surfaceChanged cannot restart the
        // preview on the released camera.
        mPreviewView.get()?.holder?.removeCallback(mHolderCallback)
        mCamera?.setPreviewCallback(null)
        mCamera?.stopPreview()
        mCamera?.release()
        mCamera = null
        configuredSurfaceView.set(false)
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        // Frames arrive one at a time: the callback is detached, the frame is stored in lastFrame,
        // and observers are notified; getNext requests the next frame.
        if (isNeedToSendPreview && data!=null) {
            mCamera?.setPreviewCallback(null)
            lastFrame = data
            // postValue can be called from any thread; LiveData keeps only the latest value if
            // several are posted before delivery.
            onNewFrameAvailable.postValue(true)
        }
    }

    private fun startCameraPreview(holder: SurfaceHolder) {
        // compareAndSet lets only the first caller through until stopCameraCapture resets the
        // flag.
        if (configuredSurfaceView.compareAndSet(false, true)) {
            mCamera?.stopPreview()

            // An NV21 frame takes one luma byte per pixel plus half as many chroma bytes, so
            // 640×480 gives 640*480*3/2 = 460800 bytes.
            val size = mPreviewWidth * mPreviewHeight * 3 / 2
            mPreviewCallbackBuffer = ByteArray(size)

            mCamera?.setPreviewCallback(this)
            val nt = System.currentTimeMillis() - time

            log.e("WTTTF","startCameraPreview "+mCamera+" "+nt+" "+this)

            // Failures are only printed, and the guard stays true, so the preview is not retried
            // until stopCameraCapture.
            try {
                mCamera?.setPreviewDisplay(holder)
                mCamera?.startPreview()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Set in initializeCamera(displayRotation) and used only for the elapsed-time logs.
     */
    private var time = 0L


    private fun configureCamera() {
        // With no open camera, parameters is null, every setter below is skipped, and the final
        // assignment does nothing.
        val parameters: Camera.Parameters? = mCamera?.parameters
        try {
            parameters?.previewFormat = ImageFormat.NV21

            val focusModes = parameters?.supportedFocusModes
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters?.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            }

            // setParameters throws RuntimeException on sizes the camera rejects; it is caught
            // below, and the camera keeps its previous parameters.
            parameters?.setPreviewSize(mPreviewWidth, mPreviewHeight)
            parameters?.setPictureSize(mPhotoWidth, mPhotoHeight)
            parameters?.setRotation(CameraUtils.getCameraOrientationForDisplay(mDisplayRotation, mCameraInfo!!))

            mCamera?.parameters = parameters
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    /**
     * Grows the view so the preview keeps its aspect ratio while covering the measured area. For
     * example, a 1080×1920 view and a 640×480 preview give rectPreview 480×640. START fits the
     * display into it with scale min(480/1080, 640/1920) = 1/3, and the inverse scales the preview
     * by 3 to 1440×1920.
     */
    private fun configureSurfaceView(previewView: SurfaceView) {
        val width: Int = previewView.measuredWidth
        val height: Int = previewView.measuredHeight
        val widthIsMax = width > height
        val rectDisplay = RectF()
        val rectPreview = RectF()

        rectDisplay.set(0f, 0f, width.toFloat(), height.toFloat())
        // For a portrait view, the preview width and height are swapped so the rectangle has the
        // same orientation as the view.
        if (widthIsMax) {
            rectPreview.set(0f, 0f, mPreviewWidth.toFloat(), mPreviewHeight.toFloat())
        } else {
            rectPreview.set(0f, 0f, mPreviewHeight.toFloat(), mPreviewWidth.toFloat())
        }
        val matrix = Matrix()
        matrix.setRectToRect(rectDisplay, rectPreview, Matrix.ScaleToFit.START)
        matrix.invert(matrix)
        matrix.mapRect(rectPreview)

        // Resize the view first; the preview starts once the layout already fits
        val linearParams = previewView.layoutParams
        // The sizes are compared after truncation to Int; a change triggers a relayout, and the
        // resulting surfaceChanged starts the preview.
        if (linearParams.width != rectPreview.right.toInt() || linearParams.height != rectPreview.bottom.toInt()) {
            linearParams.height = rectPreview.bottom.toInt()
            linearParams.width = rectPreview.right.toInt()
            previewView.layoutParams = linearParams
        } else {
            startCameraPreview(previewView.holder)
        }
    }

    /**
     * Attaches the display when the surface appears and starts the preview when its size is known;
     * destruction needs no handling here.
     */
    private inner class HolderCallback : SurfaceHolder.Callback {

        override fun surfaceCreated(holder: SurfaceHolder) {
            if (mCamera != null) {
                try {
                    // An IOException here is only printed, and the preview display stays
                    // unattached.
                    mCamera?.setPreviewDisplay(holder)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            startCameraPreview(holder)
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
        }
    }


    /**
     * The accessors are synchronized because lastFrame is written from the preview callback and
     * read by other callers.
     */
    @get:Synchronized @set:Synchronized
    override var lastFrame: ByteArray? = null

    @get:Synchronized @set:Synchronized
    override var lastSize: Size = Size(0, 0)

    @get:Synchronized @set:Synchronized
    override var lastRotation: Float? = 0f

    override val cameraAvailableObservable = MutableLiveData<Boolean>()

    override val onNewFrameAvailable = MutableLiveData<Boolean>()

    private fun initializePhotoSizes() {
        // Uses mCamera!!, so it throws a NullPointerException if the camera was not opened; the
        // chosen preview size is also published to CameraData.
        val bestPreviewSize: Camera.Size = CameraUtils.getBestPreviewSize(mCamera!!)
        mPreviewHeight = bestPreviewSize.height
        mPreviewWidth = bestPreviewSize.width
        CameraData.initCamera1Size(Size(mPreviewWidth,mPreviewHeight))
        val photoSize: Camera.Size = CameraUtils.getBestPhotoSize(mCamera!!)
        mPhotoHeight = photoSize.height
        mPhotoWidth = photoSize.width
        previewSize = PreviewSize(mPreviewWidth, mPreviewHeight,
            CameraUtils.getCameraOrientationForDisplay(mDisplayRotation, mCameraInfo!!))
    }

}
