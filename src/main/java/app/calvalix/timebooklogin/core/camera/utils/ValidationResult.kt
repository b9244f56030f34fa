/*
 * Pairs a success flag with an optional avatar validation type, which is null by default.
 */
package app.calvalix.timebooklogin.core.camera.utils

data class ValidationResult (
        val success: Boolean,
        val type: AvatarValidationType? = null,
)
