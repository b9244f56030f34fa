/*
 * Helpers for the Android camera pipeline, covering both the legacy android.hardware.Camera API
 * and camera2. They probe camera2 support, map display rotation to degrees, find cameras by facing
 * and pick preview or photo sizes from each API's supported list. Others copy the planes of a
 * YUV_420_888 Image into byte arrays: raw Y, Y followed by V then U, or NV21 (Y followed by
 * interleaved V and U). Every function is stateless. The only shared state is the position of the
 * Image plane buffers, which several copy functions advance as they read.
 */
package app.calvalix.timebooklogin.core.camera.utils

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.media.Image
import android.os.Build
import android.view.Surface.ROTATION_0
import android.view.Surface.ROTATION_180
import android.view.Surface.ROTATION_270
import android.view.Surface.ROTATION_90
import androidx.annotation.RequiresApi
import java.nio.ByteBuffer
import java.nio.ReadOnlyBufferException
import kotlin.experimental.inv

object CameraUtils {

    /**
     * A CameraAccessException or IllegalArgumentException from the lookup is printed and caught
     * here, so the caller only ever sees false, never an exception.
     */
    fun haveCamera2Support(context: Context?) : Boolean{
        val manager = context?.getSystemService(Context.CAMERA_SERVICE) as CameraManager?
        try {
            // Only the camera with id "1" is checked, and a null context, no camera "1" or missing
            // characteristics gives false. LEGACY or any unlisted level also returns false.
            val characteristics = manager?.getCameraCharacteristics("1")
            when (characteristics?.get(
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL
            )) {
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED -> return true
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Any value other than the four Surface rotation constants falls through to 0, as ROTATION_0
     * does.
     */
    fun getRotationDegrees(displayRotation: Int): Int {
        when (displayRotation) {
            ROTATION_0 -> return 0
            ROTATION_90 -> return 90
            ROTATION_180 -> return 180
            ROTATION_270 -> return 270
        }
        return 0
    }

    /**
     * Scans legacy camera indices in ascending order with one reused CameraInfo and returns the
     * first index whose facing matches. If no camera matches, or the device has no cameras, it
     * returns -1.
     */
    fun getCameraIdWithFacing(facing: Int) : Int{
        val cameraInfo = Camera.CameraInfo()
        val cameraCount = Camera.getNumberOfCameras()
        for (camIdx in 0 until cameraCount) {
            Camera.getCameraInfo(camIdx, cameraInfo)
            if (cameraInfo.facing == facing) {
                return camIdx
            }
        }
        return -1
    }

    /**
     * Only YUV_420_888 output sizes no larger than 1920 wide and 1080 high are considered. A
     * camera with no stream configuration map yields an empty list.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun getBestPreviewSizeCamera2(cameraId: String, cameraManager: CameraManager): android.util.Size {
        val characteristics = cameraManager.getCameraCharacteristics(cameraId)
        val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        val sizes: Array<android.util.Size>? = map?.getOutputSizes(ImageFormat.YUV_420_888)
        var lSize : ArrayList<android.util.Size> = arrayListOf()
        sizes?.forEach {
            if (it.width <= 1920 && it.height <= 1080) {
                lSize.add(it)
            }
        }
        // At least one size must pass the filter, or lSize[0] throws IndexOutOfBoundsException.
        var optimalSize = lSize[0]
        for (previewSize in lSize){
            // Only width is compared, and >= lets a later equal width win. For [1920x1080,
            // 1440x1080, 1920x960] the result is 1920x960.
            if (previewSize.width >= optimalSize.width){
                optimalSize = previewSize
            }
        }
        return optimalSize
    }

    /**
     * Copies capacity() bytes of plane 0 from the buffer's current position. If the buffer was
     * already partly read, fewer bytes remain and get throws BufferUnderflowException.
     */
    fun getByteArrayFromImage(image: Image): ByteArray {
        val buffer = image.planes[0].buffer
        val data = ByteArray(buffer.capacity())
        buffer.get(data)
        return data
    }

    fun getYuvDataFromImage(image: Image?): ByteArray? {
        if (image == null) {
            return null
        }
        val yBuffer = image.planes[0].buffer // Y
        val uBuffer = image.planes[1].buffer // U
        val vBuffer = image.planes[2].buffer // V

        // Sizes come from remaining(), so any row or pixel padding in the planes is copied as
        // well. Calling this twice on the same Image yields empty planes, because the relative
        // gets advance each buffer.
        val ySize = yBuffer.remaining()
        val uSize = uBuffer.remaining()
        val vSize = vBuffer.remaining()

        //  U and V are swapped
        val data = ByteArray(ySize + uSize + vSize)
        yBuffer.get(data, 0, ySize)
        vBuffer.get(data, ySize, vSize)
        uBuffer.get(data, ySize + vSize, uSize)

        return data
    }

    /**
     * Builds NV21 by absolute indexed reads, so padding is skipped and buffer positions are not
     * moved. The format must be YUV_420_888, or require throws IllegalArgumentException.
     */
    fun getNv21DataFromImagePixelByPixel(image: Image): ByteArray {
        require(!(image.format != ImageFormat.YUV_420_888)) { "Invalid image format" }
        val WIDTH = image.width
        val HEIGHT = image.height
        var pixelsRead = 0
        // For 640x480 this is 460800 bytes: 307200 Y bytes followed by 320*240 V/U pairs (153600
        // bytes).
        val pixels = ByteArray((WIDTH * HEIGHT * 1.5f).toInt())
        val yPlane: Image.Plane = image.planes[0]
        val uPlane: Image.Plane = image.planes[1]
        val vPlane: Image.Plane = image.planes[2]
        val yBuffer: ByteBuffer = yPlane.buffer
        val uBuffer: ByteBuffer = uPlane.buffer
        val vBuffer: ByteBuffer = vPlane.buffer

        val yRowStride: Int = yPlane.rowStride
        val yPixelStride: Int = yPlane.pixelStride
        for (y in 0 until HEIGHT) {
            for (x in 0 until WIDTH) {
                val bufferIndex = y * yRowStride + x * yPixelStride
                pixels[pixelsRead] = yBuffer.get(bufferIndex)
                pixelsRead++
            }
        }

        // V is addressed with U's row and pixel stride, so both chroma planes must share the same
        // layout for the V bytes to be correct.
        val uvRowStride: Int = uPlane.rowStride
        val uvPixelStride: Int = uPlane.pixelStride
        val uvWidth: Int = WIDTH / 2
        val uvHeight: Int = HEIGHT / 2

        //read vu
        for (y in 0 until uvHeight) {
            for (x in 0 until uvWidth) {
                // With rowStride 640 and pixelStride 2, chroma row 1 column 3 reads index 1*640 +
                // 3*2 = 646 from both V and U.
                val bufferIndex = y * uvRowStride + x * uvPixelStride
                //V channel
                pixels[pixelsRead] = vBuffer.get(bufferIndex)
                pixelsRead++
                //U channel
                pixels[pixelsRead] = uBuffer.get(bufferIndex)
                pixelsRead++
            }
        }

        return pixels
    }

    /**
     * Produces NV21 (all Y, then V,U pairs). A fast path applies when the V and U buffers are
     * provably one interleaved array; otherwise V and U are read pixel by pixel. The Y plane must
     * have pixelStride 1. The two chroma planes must share row and pixel stride, or an
     * AssertionError is thrown.
     */
    fun getNv21DataFromImage(image: Image): ByteArray {
        val width: Int = image.width
        val height: Int = image.height
        val ySize = width * height
        val uvSize = width * height / 4
        val nv21 = ByteArray(ySize + uvSize * 2)
        val yBuffer: ByteBuffer = image.planes[0].buffer // Y
        val uBuffer: ByteBuffer = image.planes[1].buffer // U
        val vBuffer: ByteBuffer = image.planes[2].buffer // V

        var rowStride: Int = image.planes[0].rowStride
        if (image.planes[0].pixelStride != 1) throw AssertionError("Assertion failed")
        var pos = 0
        if (rowStride == width) { // likely
            yBuffer.get(nv21, 0, ySize)
            pos += ySize
        } else {
            // Starting at -rowStride makes the first loop pass seek to 0. Each pass then copies
            // width bytes from the start of the next row, skipping the padding after it.
            var yBufferPos = -rowStride // not an actual position
            while (pos < ySize) {
                yBufferPos += rowStride
                yBuffer.position(yBufferPos)
                yBuffer.get(nv21, pos, width)
                pos += width
            }
        }
        rowStride = image.planes[2].rowStride
        val pixelStride = image.planes[2].pixelStride
        if (rowStride != image.planes[1].rowStride) throw AssertionError("Assertion failed")
        if (pixelStride != image.planes[1].pixelStride) throw AssertionError("Assertion failed")
        // Equal bytes are a cheap precondition: if uBuffer[0] differs from vBuffer[1], the two
        // cannot be the same memory, so the write test is skipped.
        if (pixelStride == 2 && rowStride == width && uBuffer[0] == vBuffer[1]) {
            // maybe V an U planes overlap as per NV21, which means vBuffer[1] is alias of uBuffer[0]
            val savePixel = vBuffer[1]
            try {
                // This flips one V byte and checks whether U sees the change, which proves the two
                // buffers share memory. The original byte is put back on success and on
                // fallthrough; a read-only buffer was never changed.
                vBuffer.put(1, savePixel.inv())
                if (uBuffer.get(0) == savePixel.inv()) {
                    vBuffer.put(1, savePixel)
                    vBuffer.position(0)
                    uBuffer.position(0)
                    // In the shared layout V0 sits just before U's first byte. The U buffer from
                    // position 0 therefore already holds U0,V1,U1,..., and one extra V byte
                    // completes the NV21 chroma block. U must hold at most 2*uvSize-1 bytes, or
                    // this get throws BufferOverflowException.
                    vBuffer.get(nv21, ySize, 1)
                    uBuffer.get(nv21, ySize + 1, uBuffer.remaining())
                    return nv21 // shortcut
                }
            } catch (ex: ReadOnlyBufferException) {
                // unfortunately, we cannot check if vBuffer and uBuffer overlap
            }

            // unfortunately, the check failed. We must save U and V pixel by pixel
            if (!vBuffer.isReadOnly) vBuffer.put(1, savePixel)
        }

        // Fallback path. pos continues from ySize, and each chroma sample writes V then U at the
        // same strided offset, matching the NV21 order.
        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                val vuPos: Int = col * pixelStride + row * rowStride
                nv21[pos++] = vBuffer.get(vuPos)
                nv21[pos++] = uBuffer.get(vuPos)
            }
        }
        return nv21
    }

    fun getLuminanceDataFromImage(image: Image?): ByteArray? {
        if (image == null) {
            return null
        }
        val yBuffer = image.planes[0].buffer // Y
        val ySize = yBuffer.remaining()
        val data = ByteArray(ySize)
        yBuffer.get(data, 0, ySize)
        return data
    }

    /**
     * Front cameras add the display angle and then negate the sum to undo mirroring. For example,
     * orientation 270 with ROTATION_90 gives (270+90)%360 = 0, and then (360-0)%360 = 0. Back
     * cameras subtract instead: orientation 90 with ROTATION_270 gives (90-270+360)%360 = 180. An
     * unknown rotation counts as 0.
     */
    fun getCameraOrientationForDisplay(displayRotation: Int, cameraInfo: Camera.CameraInfo): Int {
        var degrees = 0
        when (displayRotation) {
            ROTATION_0 -> degrees = 0
            ROTATION_90 -> degrees = 90
            ROTATION_180 -> degrees = 180
            ROTATION_270 -> degrees = 270
        }
        var result: Int
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360
            result = (360 - result) % 360 // compensate the mirror
        } else { // back-facing
            result = (cameraInfo.orientation - degrees + 360) % 360
        }
        return result
    }

    /**
     * Keeps a size only if it is at least as large in both dimensions as the current pick, so the
     * result depends on list order. For [1600x1200, 1920x1080] it stays 1600x1200, because 1080 <
     * 1200.
     */
    fun getBestPhotoSize(camera: Camera): Camera.Size {
        val parameters = camera.parameters
        val temp = parameters?.supportedPictureSizes
        // A null parameters object, a null size list or an empty list throws here.
        var optimalSize = temp!![0]
        for (previewSize in temp){
            if (previewSize.width >= optimalSize.width && previewSize.height >= optimalSize.height){
                optimalSize = previewSize
            }
        }
        return optimalSize
    }

    /**
     * Same order-dependent pick as getBestPhotoSize, but only among preview sizes up to 1920x1080.
     * If none qualify, lSize[0] throws.
     */
    fun getBestPreviewSize(camera: Camera): Camera.Size {
        val parameters = camera.parameters
        val temp = parameters?.supportedPreviewSizes
        var lSize : ArrayList<Camera.Size> = arrayListOf()
        temp?.forEach {
            if (it.width <= 1920 && it.height <= 1080) {
                lSize.add(it)
            }
        }
        var optimalSize = lSize[0]
        for (previewSize in lSize){
            if (previewSize.width >= optimalSize.width && previewSize.height >= optimalSize.height){
                optimalSize = previewSize
            }
        }
        return optimalSize
    }

    /**
     * Among preview sizes up to 352 wide and 480 high, keeps one that is no larger in both
     * dimensions than the current pick. A size smaller in only one dimension does not replace it.
     * If none qualify, lSize[0] throws.
     */
    fun minPreviewSize(camera: Camera): Camera.Size {
        val parameters = camera.parameters
        val temp = parameters?.supportedPreviewSizes
        var lSize : ArrayList<Camera.Size> = arrayListOf()
        temp?.forEach {
            if (it.width <= 352 && it.height <= 480) {
                lSize.add(it)
            }
        }
        var optimalSize = lSize[0]
        for (previewSize in lSize){
            if (previewSize.width <= optimalSize.width && previewSize.height <= optimalSize.height ){
                optimalSize = previewSize
            }
        }
        return optimalSize
    }
}
