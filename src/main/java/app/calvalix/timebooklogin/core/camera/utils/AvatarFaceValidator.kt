/*
 * Checks whether a bitmap is acceptable as an avatar photo and returns the first failing reason as
 * a ValidationResult. The checks run in a fixed order: null bitmap, resolution, face count, face
 * area share and head pose, and the first failure returns at once. Face rectangles come from the
 * rotated bitmap, while head pose comes from a separate face-recognition pass on the unrotated
 * bitmap. Any exception raised inside the try block, including a null rotated bitmap, is logged
 * and reported as SOME_ERROR.
 */
package app.calvalix.timebooklogin.core.camera.utils

import android.graphics.Bitmap

import app.calvalix.timebooklogin.convertToByteArray
import app.calvalix.timebooklogin.core.camera.visionlabs.VisionLabsFaceExtractor
import app.calvalix.timebooklogin.core.camera.visionlabs.VisionLabsFaceProcessor
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.infrastructure.utils.Utils
import app.calvalix.timebooklogin.log

import com.calvalix.common.model.Rect

import java.nio.ByteBuffer

import kotlin.math.abs

/**
 * Both photo sides must be strictly larger than these bounds, the short side against 480 and the
 * long side against 640.
 */
internal const val PHOTO_MIN_SHORT_SIDE = 480
internal const val PHOTO_MIN_LONG_SIDE = 640

class AvatarFaceValidator {
    companion object {
        fun validate(bitmap: Bitmap?): ValidationResult {
            if (bitmap == null)
                return ValidationResult(
                    false,
                    AvatarValidationType.SOME_ERROR
                )
            if (!validateSize(bitmap.width, bitmap.height))
                return ValidationResult(
                    false,
                    AvatarValidationType.LOW_RESOLUTION
                )
            val newBitmap = Utils.rotateBitmap(bitmap)
            val faceExtractor = VisionLabsFaceExtractor()
            val processor = VisionLabsFaceProcessor()
            val face = processor.processFaceRecognition(bitmap.convertToByteArray(), bitmap.width, bitmap.height)
            try {
                // The !! throws when rotateBitmap returned null, and the catch below turns that
                // into SOME_ERROR.
                val rotated = newBitmap!!
                // The buffer holds rowBytes times height bytes, the full pixel data including any
                // row padding, so copyPixelsToBuffer has exactly enough room.
                val buffer = ByteBuffer.allocate(rotated.rowBytes * rotated.height)
                rotated.copyPixelsToBuffer(buffer)
                val array = buffer.array()
                val faces = faceExtractor.getFaces(array, rotated.width, rotated.height)
                if (faces.isNullOrEmpty())
                    return ValidationResult(false,
                        AvatarValidationType.NO_FACES
                    )

                if (faces.size > 1)
                    return ValidationResult(false,
                        AvatarValidationType.MORE_ONE_FACE
                    )
                // The face rectangle is measured against the rotated bitmap's own width and
                // height. The failing rectangle is attached to the result so it can be shown.
                if (!validateFaceSize(rotated.width, rotated.height, faces[0])) {
                    val validation = AvatarValidationType.FACE_LESS_30_PERCENT
                    validation.rect = faces[0]
                    return ValidationResult(false,
                        validation
                    )
                }
                // The head rotation angles are stored at indices 3..5 of the pose
                val headPose = face?.headPose
                // The pose check only runs when recognition gave exactly six values; otherwise it
                // is skipped and the photo passes.
                if (headPose != null && headPose.size == 6) {
                    if (abs(headPose[5]) > ApplicationSettings.faceMaxAngle || abs(headPose[4]) > ApplicationSettings.faceMaxAngle || abs(headPose[3])  > ApplicationSettings.faceMaxAngle) {
                        return ValidationResult(false,
                            AvatarValidationType.ANFAS_FACE
                        )
                    }
                }
            } catch (exc: Exception) {
                log.e("PhotoFaceValidator", exc)
                return ValidationResult(false,
                    AvatarValidationType.SOME_ERROR
                )
            }
            return ValidationResult(true)
        }

        /**
         * A 640x480 photo fails because 640 is not above 640. A 641x481 photo passes. A square
         * 500x500 photo is judged by the portrait branch and fails, since 500 <= 640.
         */
        private fun validateSize(width: Int, height: Int): Boolean {
            return if (width > height)
                !(width <= PHOTO_MIN_LONG_SIDE || height <= PHOTO_MIN_SHORT_SIDE)
            else
                !(width <= PHOTO_MIN_SHORT_SIDE || height <= PHOTO_MIN_LONG_SIDE)
        }

        fun validateFaceSize(width: Int, height: Int, face: Rect): Boolean {
            // Compares the face's share of the photo area with the setting minus 0.015. Example: a
            // 400x500 face in a 1000x800 photo gives 0.25. With a setting of 0.3 the bar is 0.285,
            // so it fails.
            return (face.width.toDouble() * face.height / width / height) >= ApplicationSettings.faceForAvatarPerc - 0.015
        }
    }
}
