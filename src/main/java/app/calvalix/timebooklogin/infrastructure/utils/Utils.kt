package app.calvalix.timebooklogin.infrastructure.utils

import android.graphics.Bitmap
import android.util.Base64
import app.calvalix.timebooklogin.convertToByteArray
import app.calvalix.timebooklogin.core.camera.visionlabs.VisionLabsFaceProcessor
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.rotateBitmap
import java.io.ByteArrayOutputStream

object Utils {
    private const val LOG_TAG = "UTILS"
    /**
     * JPEG quality on the 0–100 scale of Bitmap.compress.
     */
    private const val JPEG_QUALITY = 90

    /**
     * A photo with the face descriptor computed from it.
     */
    class BitmapWithFaceDescriptor(val bitmap: Bitmap?, val descriptor: ByteArray?)

    /**
     * The bitmap as a JPEG, Base64 without line breaks, as the server takes photos.
     */
    fun base64(bitmap: Bitmap): String {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)
        /**
         * NO_WRAP omits the line breaks the default flag inserts every 76 characters.
         */
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * See Bitmap.rotateBitmap: an upright ARGB_8888 copy the face engine can read.
     */
    fun rotateBitmap(bitmap: Bitmap): Bitmap? = bitmap.rotateBitmap()

    /**
     * Runs the face engine on the photo. Null when there is no bitmap, no face is found or no
     * descriptor comes out; otherwise the photo as analysed with the descriptor of its face.
     */
    fun processBitmap(bitmap: Bitmap?): BitmapWithFaceDescriptor? {
        // A null bitmap, or a rotation that yields null, returns null before the engine runs.
        val prepared = bitmap?.rotateBitmap() ?: return null
        return try {
            val analysis = VisionLabsFaceProcessor()
                .processFaceRecognition(prepared.convertToByteArray(), prepared.width, prepared.height)
            val descriptor = analysis?.faceDescriptor
            // An empty descriptor counts as no face found.
            if (descriptor == null || descriptor.isEmpty()) null
            else BitmapWithFaceDescriptor(prepared, descriptor)
        } catch (e: Exception) {
            // Engine errors are logged and reported as null, the same as no face.
            log.e(LOG_TAG, e)
            null
        }
    }
}
