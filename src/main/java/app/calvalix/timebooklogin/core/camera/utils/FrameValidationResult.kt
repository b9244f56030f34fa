/*
 * Holds a frame check's outcome: a success flag and an optional result type.
 */
package app.calvalix.timebooklogin.core.camera.utils

data class FrameValidationResult (
        val success: Boolean,
        val type: FrameValidationType? = null,
)
