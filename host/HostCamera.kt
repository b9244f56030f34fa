// Stands in for the tablet's cameras: a front and a back camera as both camera APIs report them
// (android.hardware.Camera infos, camera2 characteristics), and what the front camera sees: the picture
// given by the start's `camera <file>`, delivered as NV21 preview frames of the preview size the app
// chose, through the preview callback the app registered with android.hardware.Camera.
package app.calvalix.timebooklogin.host

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.util.Size
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.StreamConfigurationMapBuilder

@Implements(Camera::class)
class HostCamera : ShadowCamera() {

    @Implementation
    override fun startPreview() {
        super.startPreview()
        // Only the camera whose preview started last gets frames.
        live = this
    }

    @Implementation
    override fun release() {
        super.release()
        // Releasing an older camera leaves a newer one's preview fed.
        if (live === this) live = null
    }

    companion object {
        /** Sensor mounting: the frame turned clockwise by this many degrees is upright. */
        private const val FRONT_ORIENTATION = 270
        private const val BACK_ORIENTATION = 90

        /**
         * Set by the camera calls and read by deliverFrame, which may run on different threads.
         */
        @Volatile
        private var live: HostCamera? = null
        private var picture: BufferedImage? = null
        private var frame: ByteArray? = null
        private var frameSize: Size? = null

        /** The tablet's cameras: Camera ids 0 (front) and 1 (back); camera2 ids "1" (front) and "0" (back). */
        fun addCameras(context: Context) {
            addCameraInfo(0, Camera.CameraInfo().apply {
                facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = FRONT_ORIENTATION
            })
            addCameraInfo(1, Camera.CameraInfo().apply {
                facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = BACK_ORIENTATION
            })
            val manager = Shadow.extract<ShadowCameraManager>(context.getSystemService(CameraManager::class.java))
            manager.addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT, FRONT_ORIENTATION))
            manager.addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK, BACK_ORIENTATION))
        }

        private fun characteristics(facing: Int, orientation: Int): CameraCharacteristics {
            val c = ShadowCameraCharacteristics.newCameraCharacteristics()
            val s = Shadow.extract<ShadowCameraCharacteristics>(c)
            s.set(CameraCharacteristics.LENS_FACING, facing)
            s.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation)
            s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
            s.set(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder()
                    .addOutputSize(ImageFormat.YUV_420_888, Size(640, 480))
                    .addOutputSize(ImageFormat.YUV_420_888, Size(320, 240))
                    .build()
            )
            return c
        }

        /** From now on the front camera sees this picture (PNG, JPEG, BMP or GIF). */
        fun show(file: File) {
            picture = ImageIO.read(file) ?: throw IllegalArgumentException("not a picture: $file")
            // Dropping the cached frame makes the next delivery rebuild it from the new picture.
            frame = null
        }

        /**
         * Hands one preview frame to the app's preview callback when a preview runs and a picture is
         * set. Returns whether a frame went out.
         */
        fun deliverFrame(): Boolean {
            val camera = live ?: return false
            val pic = picture ?: return false
            // A stopped or released camera gets no frames, even while it is still live.
            if (!camera.isPreviewing || camera.isReleased) return false
            val size = camera.parameters.previewSize
            // The frame is built once per picture and preview size, and rebuilt when the app picks
            // another size.
            if (frame == null || frameSize != Size(size.width, size.height)) {
                frame = sensorFrame(pic, size.width, size.height)
                frameSize = Size(size.width, size.height)
            }
            // Each delivery gets its own copy, so what the app does to the buffer never reaches
            // the cached frame.
            camera.invokePreviewCallback(frame!!.copyOf())
            return true
        }

        /**
         * The picture as the front sensor records it: scaled to cover the upright view and cropped at
         * the centre, then turned back by the sensor's mounting angle, as NV21.
         */
        private fun sensorFrame(pic: BufferedImage, w: Int, h: Int): ByteArray {
            // At 270 degrees the upright view swaps sides: a 640x480 preview is 480 wide and 640
            // high upright.
            val turned = FRONT_ORIENTATION % 180 != 0
            val uw = if (turned) h else w
            val uh = if (turned) w else h
            val upright = BufferedImage(uw, uh, BufferedImage.TYPE_INT_RGB)
            // Scaling by the larger ratio covers the view. E.g. a 1000x1000 picture into 480x640
            // scales by 0.64 and is drawn 641x641 at (-80, 0), so about 80 columns are cut on each
            // side.
            val scale = maxOf(uw.toDouble() / pic.width, uh.toDouble() / pic.height)
            // The extra pixel keeps truncation from leaving a blank edge.
            val dw = (pic.width * scale).toInt() + 1
            val dh = (pic.height * scale).toInt() + 1
            upright.createGraphics().apply {
                setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
                drawImage(pic, (uw - dw) / 2, (uh - dh) / 2, dw, dh, null)
                dispose()
            }
            val up = upright.getRGB(0, 0, uw, uh, null, 0, uw)
            // sensor pixel (x, y) is the upright pixel that turning the frame clockwise by
            // FRONT_ORIENTATION brings there
            val sensor = IntArray(w * h)
            for (y in 0 until h) for (x in 0 until w) {
                sensor[y * w + x] = when (FRONT_ORIENTATION) {
                    90 -> up[x * uw + (uw - 1 - y)]
                    180 -> up[(uh - 1 - y) * uw + (uw - 1 - x)]
                    // E.g. sensor pixel (0, 0) takes upright pixel (0, uh - 1), the bottom-left
                    // one.
                    270 -> up[(uh - 1 - x) * uw + y]
                    else -> up[y * uw + x]
                }
            }
            return argbToNv21(sensor, w, h)
        }
    }
}
