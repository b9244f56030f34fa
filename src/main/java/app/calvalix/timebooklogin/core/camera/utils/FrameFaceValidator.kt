/*
 * Decides whether a detected face is acceptable in a preview frame of a given size. The checks run
 * in a fixed order: the face rectangle must lie inside a central frame region, it must cover at
 * least a configured share of that region, and three head-pose values must stay within a maximum
 * angle. Each validate variant returns a FrameValidationResult, and the first failing check sets
 * its FrameValidationType. All limits are read from ApplicationSettings on every call, so changed
 * settings apply to the next frame.
 */
package app.calvalix.timebooklogin.core.camera.utils

import android.graphics.Rect
import android.util.Size
import app.calvalix.timebooklogin.core.camera.model.FaceAnalysis
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.log
import java.util.Arrays

class FrameFaceValidator {
    companion object {

        /**
         * Pose is only checked when headPose has exactly 6 entries. The absolute values of entries
         * 3, 4 and 5 are compared with faceMaxAngle. A null or differently sized array passes, but
         * a null analysis fails.
         */
        fun validateHeadPose(faceAnalysis: FaceAnalysis?): Boolean {
            if (faceAnalysis == null) {
                return false
            }
            if (faceAnalysis.headPose != null && faceAnalysis.headPose!!.size == 6) {
                if (  Math.abs(faceAnalysis.headPose!![5]) > ApplicationSettings.faceMaxAngle
                    || Math.abs(faceAnalysis.headPose!![4]) > ApplicationSettings.faceMaxAngle
                    || Math.abs(faceAnalysis.headPose!![3]) > ApplicationSettings.faceMaxAngle) {
                    return false
                }
            }
            return true
        }

        /**
         * Returns the face area divided by the frame area. Containment is not required, so the
         * ratio can exceed 1. A null analysis, a null size or a zero width gives 0.
         */
        fun faceSizePercent(faceAnalysis: FaceAnalysis?, resizedPreviewSize: Size?): Float {
            if (faceAnalysis == null) {
                return 0f
            }
            if (resizedPreviewSize == null || resizedPreviewSize.width == 0) {
                return 0f
            }

            val videoMinWidth = ApplicationSettings.badPartOfScreenW
            // The frame trims badPartOfScreenW of the width from each side and keeps the full
            // height. For example, width 640, height 480 and fraction 0.1 give x 64..576, an area
            // of 512*480 = 245760. A 200x200 face then scores 40000/245760 ≈ 0.163.
            val frameRect = Rect(
                    (resizedPreviewSize.width * videoMinWidth).toInt(),
                    0,
                    (resizedPreviewSize.width * (1 - videoMinWidth)).toInt(),
                    (resizedPreviewSize.height)
            )
            val faceRect = Rect(
                    faceAnalysis.faceRect.x,
                    faceAnalysis.faceRect.y,
                    faceAnalysis.faceRect.x + faceAnalysis.faceRect.width,
                    faceAnalysis.faceRect.y + faceAnalysis.faceRect.height)
            val frameSquare = (frameRect.width() * frameRect.height()).toFloat()
            val faceSquare = (faceRect.width() * faceRect.height()).toFloat()
            return faceSquare / frameSquare
        }


        /**
         * Unlike validate, this variant always runs the frame and size checks and trims the frame
         * vertically too.
         */
        fun validateNew(faceAnalysis: FaceAnalysis?, resizedPreviewSize: Size?): FrameValidationResult {
            if (faceAnalysis == null) {
                return FrameValidationResult(false, FrameValidationType.SOME_ERROR)
            }
            val headPose = faceAnalysis.headPose
            log.d("fsdk", Arrays.toString(headPose))
            if (resizedPreviewSize == null || resizedPreviewSize.width == 0) {
                return FrameValidationResult(false, FrameValidationType.SOME_ERROR)
            }

            val videoMinWidth = ApplicationSettings.badPartOfScreenW
            // The same width fraction is trimmed from the top and bottom, so the vertical margin
            // equals the horizontal fraction.
            val videoMinHeight = ApplicationSettings.badPartOfScreenW
            val frameRect = Rect(
                    (resizedPreviewSize.width * videoMinWidth).toInt(),
                    (resizedPreviewSize.height * videoMinHeight).toInt(),
                    (resizedPreviewSize.width * (1 - videoMinWidth)).toInt(),
                    (resizedPreviewSize.height * (1 - videoMinHeight)).toInt()
            )
            val faceRect = Rect(
                    faceAnalysis.faceRect.x,
                    faceAnalysis.faceRect.y,
                    faceAnalysis.faceRect.x + faceAnalysis.faceRect.width,
                    faceAnalysis.faceRect.y + faceAnalysis.faceRect.height)

            // Rect.contains(Rect) also accepts a face exactly equal to the frame, and an empty
            // frame contains nothing. A face touching or crossing the trimmed border fails here
            // before size is checked.
            if (! frameRect.contains(faceRect)){
                return FrameValidationResult(false, FrameValidationType.FACE_NOT_AT_FRAME)
            }
            val frameSquare = (frameRect.width() * frameRect.height()).toFloat()
            val faceSquare = (faceRect.width() * faceRect.height()).toFloat()
            val facePercent = faceSquare / frameSquare

            // facePercent is compared as a fraction, the same unit faceSizePercent returns.
            if (facePercent < ApplicationSettings.faceInFramePerc){
                return FrameValidationResult(false, FrameValidationType.FACE_TOO_SMALL)
            }
            if (headPose != null && headPose.size == 6) {
                if (  Math.abs(headPose[5]) > ApplicationSettings.faceMaxAngle
                    || Math.abs(headPose[4]) > ApplicationSettings.faceMaxAngle
                    || Math.abs(headPose[3]) > ApplicationSettings.faceMaxAngle) {
                    return FrameValidationResult(false, FrameValidationType.FACE_NOT_ANFAS)
                }
            }
            return FrameValidationResult(true)
        }

        /**
         * The default single-camera mode checks position and size against a full-height frame, as
         * faceSizePercent does. When isTwoCameraVersion is true, those checks are skipped
         * entirely, including the preview-size null check. Only the pose can then fail the frame,
         * and a null resizedPreviewSize passes.
         */
        fun validate(
                faceAnalysis: FaceAnalysis?,
                resizedPreviewSize: Size?,
                isTwoCameraVersion: Boolean = false
        ): FrameValidationResult {
            if (faceAnalysis == null) {
                return FrameValidationResult(false, FrameValidationType.SOME_ERROR)
            }

            val headPose = faceAnalysis.headPose
            log.d("fsdk", Arrays.toString(headPose))

            if (!isTwoCameraVersion) {
                if (resizedPreviewSize == null || resizedPreviewSize.width == 0) {
                    return FrameValidationResult(false, FrameValidationType.SOME_ERROR)
                }

                val videoMinWidth = ApplicationSettings.badPartOfScreenW
                val frameRect = Rect(
                        (resizedPreviewSize.width * videoMinWidth).toInt(),
                        0,
                        (resizedPreviewSize.width * (1 - videoMinWidth)).toInt(),
                        (resizedPreviewSize.height)
                )
                val faceRect = Rect(
                        faceAnalysis.faceRect.x,
                        faceAnalysis.faceRect.y,
                        faceAnalysis.faceRect.x + faceAnalysis.faceRect.width,
                        faceAnalysis.faceRect.y + faceAnalysis.faceRect.height)

                if (!frameRect.contains(faceRect)) {
                    return FrameValidationResult(false, FrameValidationType.FACE_NOT_AT_FRAME)
                }
                val frameSquare = (frameRect.width() * frameRect.height()).toFloat()
                val faceSquare = (faceRect.width() * faceRect.height()).toFloat()
                val facePercent = faceSquare / frameSquare

                if (facePercent < ApplicationSettings.faceInFramePerc) {
                    return FrameValidationResult(false, FrameValidationType.FACE_TOO_SMALL)
                }
            }
            // Runs in both modes. A null or non-6-length headPose skips the pose check and the
            // frame is accepted.
            if (headPose != null && headPose.size == 6) {
                if (  Math.abs(headPose[5]) > ApplicationSettings.faceMaxAngle
                    || Math.abs(headPose[4]) > ApplicationSettings.faceMaxAngle
                    || Math.abs(headPose[3]) > ApplicationSettings.faceMaxAngle) {
                    return FrameValidationResult(false, FrameValidationType.FACE_NOT_ANFAS)
                }
            }
            return FrameValidationResult(true)
        }
    }
}
