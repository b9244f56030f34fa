/*
 * Drives one camera through camera2. initializeCamera fixes the preview rotation, and
 * startCameraCapture opens the device once the TextureView's surface exists. The opened device
 * gets a session whose repeating preview request feeds both the preview surface and a YUV image
 * reader. Frames are dropped until getNext sets a flag; the reader callback then stores the newest
 * image as NV21 in lastFrame and posts onNewFrameAvailable. Camera callbacks run on
 * backgroundHandler and image callbacks on imageDataHandler, so the flags and lastFrame are
 * volatile; stopCameraCapture clears running, which pending callbacks check first.
 */
package app.calvalix.timebooklogin.core.camera

import android.annotation.SuppressLint
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.ImageReader
import android.os.Handler
import android.util.Size
import android.view.Surface
import android.view.TextureView
import androidx.lifecycle.MutableLiveData
import app.calvalix.timebooklogin.core.camera.interfaces.ICameraController
import app.calvalix.timebooklogin.core.camera.model.PreviewSize
import app.calvalix.timebooklogin.core.camera.utils.CameraUtils
import app.calvalix.timebooklogin.log
import java.lang.ref.WeakReference

/**
 * The android.hardware.camera2 counterpart of CameraController: shows camera [cameraId] on the
 * preview view and, like it, hands out one NV21 frame of [size] per getNext through lastFrame and
 * onNewFrameAvailable. cameraAvailableObservable turns true once the capture runs.
 */
class Camera2Controller(
    size: Size,
    private val manager: CameraManager,
    preview: TextureView,
    private val backgroundHandler: Handler,
    private val imageDataHandler: Handler,
    private val cameraId: String
) : ICameraController {

    private val mPreviewView = WeakReference(preview)
    private var camera: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null
    /**
     * Callbacks that arrive after a stop see false: onOpened closes the device, and onConfigured
     * neither stores the session nor starts the request.
     */
    @Volatile private var running = false
    @Volatile private var frameRequested = false

    @Volatile override var lastFrame: ByteArray? = null
    override var previewSize = PreviewSize(size.width, size.height, 0)
    override val lastRotation: Float? = 0f
    override val lastSize: Size = size
    override val onNewFrameAvailable = MutableLiveData<Boolean>()
    override val cameraAvailableObservable = MutableLiveData<Boolean>()

    override fun initializeCamera(displayRotation: Int) {
        val characteristics = manager.getCameraCharacteristics(cameraId)
        val sensor = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        val degrees = CameraUtils.getRotationDegrees(displayRotation)
        // Front lenses turn the other way. For example, a front sensor of 270 with display 0 gives
        // (360 - 270) % 360 = 90, and a back sensor of 90 with display 90 gives (90 - 90 + 360) %
        // 360 = 0.
        val rotation = if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT)
            (360 - (sensor + degrees) % 360) % 360
        else
            (sensor - degrees + 360) % 360
        previewSize = PreviewSize(lastSize.width, lastSize.height, rotation)
    }

    /** Opens the camera as soon as the preview's surface exists. */
    override fun startCameraCapture() {
        // Set before the view check so the listener below can still open the camera later; if the
        // view has been collected, running stays on and nothing opens.
        running = true
        val preview = mPreviewView.get() ?: return
        if (preview.isAvailable) {
            openCamera(preview.surfaceTexture!!)
        } else {
            preview.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                    if (running) openCamera(surface)
                }

                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
                // Returning true lets the TextureView release the surface texture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true
                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
            }
        }
    }

    /** Asks for the next frame; the image reader keeps only that one. */
    override fun getNext() {
        frameRequested = true
    }

    override fun stopCameraCapture() {
        // Cleared first so open and session callbacks still queued on backgroundHandler see the
        // stop.
        running = false
        mPreviewView.get()?.surfaceTextureListener = null
        try {
            session?.close()
            camera?.close()
        } catch (e: Exception) {
            log.e("Camera2Controller", e)
        }
        session = null
        camera = null
        imageReader?.close()
        imageReader = null
        cameraAvailableObservable.postValue(false)
    }

    @SuppressLint("MissingPermission")
    private fun openCamera(texture: SurfaceTexture) {
        texture.setDefaultBufferSize(lastSize.width, lastSize.height)
        val previewSurface = Surface(texture)
        // Holds at most two images; the callback below closes every image it acquires, requested
        // or not, so the reader keeps getting buffers.
        val reader = ImageReader.newInstance(lastSize.width, lastSize.height, ImageFormat.YUV_420_888, 2)
        reader.setOnImageAvailableListener({
            // acquireLatestImage skips older queued images, so the stored frame is the newest;
            // null means none is ready.
            val image = it.acquireLatestImage() ?: return@setOnImageAvailableListener
            if (frameRequested) {
                // Cleared before the conversion so a getNext during it asks for the following
                // image.
                frameRequested = false
                lastFrame = CameraUtils.getNv21DataFromImage(image)
                onNewFrameAvailable.postValue(true)
            }
            image.close()
        }, imageDataHandler)
        imageReader = reader

        try {
            // Without the camera permission this throws SecurityException, which the catch below
            // only logs.
            manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(device: CameraDevice) {
                    // A stop came while the device was opening, so it is closed instead of stored.
                    if (!running) {
                        device.close()
                        return
                    }
                    camera = device
                    startSession(device, previewSurface, reader)
                }

                override fun onDisconnected(device: CameraDevice) {
                    device.close()
                    camera = null
                }

                override fun onError(device: CameraDevice, error: Int) {
                    log.e("Camera2Controller", "camera $cameraId error $error")
                    device.close()
                    camera = null
                }
            }, backgroundHandler)
        } catch (e: Exception) {
            log.e("Camera2Controller", e)
        }
    }

    private fun startSession(device: CameraDevice, previewSurface: Surface, reader: ImageReader) {
        try {
            // Both surfaces must be session outputs to be valid targets of the request built
            // below.
            device.createCaptureSession(listOf(previewSurface, reader.surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(captureSession: CameraCaptureSession) {
                    if (!running) return
                    session = captureSession
                    try {
                        val request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                        request.addTarget(previewSurface)
                        request.addTarget(reader.surface)
                        // Repeats with no capture callback until the session closes; every frame
                        // goes to both the preview and the reader.
                        captureSession.setRepeatingRequest(request.build(), null, backgroundHandler)
                        cameraAvailableObservable.postValue(true)
                    } catch (e: Exception) {
                        log.e("Camera2Controller", e)
                    }
                }

                // Only logged: cameraAvailableObservable never turns true for this attempt.
                override fun onConfigureFailed(captureSession: CameraCaptureSession) {
                    log.e("Camera2Controller", "capture session of camera $cameraId not configured")
                }
            }, backgroundHandler)
        } catch (e: Exception) {
            log.e("Camera2Controller", e)
        }
    }
}
