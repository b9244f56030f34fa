package app.calvalix.timebooklogin.core.camera.model

/**
 * The camera preview size chosen by the controller, in sensor orientation, with the rotation in
 * degrees that turns the preview upright on this display.
 */
data class PreviewSize(
    val width: Int,
    val height: Int,
    val rotation: Int
)
