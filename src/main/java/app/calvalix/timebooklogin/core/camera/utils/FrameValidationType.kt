/*
 * Lists the kinds of frame check outcome, each with an optional user-facing message; two kinds
 * carry no message.
 */
package app.calvalix.timebooklogin.core.camera.utils

enum class FrameValidationType(val error: String? = null) {
    SOME_ERROR("Возникла ошибка при проверке фото"),
    FACE_NOT_AT_FRAME(error = null),
    FACE_TOO_SMALL("Пожалуйста, подойдите ближе"),
    FACE_TOO_BIG("Пожалуйста, отойдите дальше"),
    FACE_NOT_ANFAS(error = null)
}
