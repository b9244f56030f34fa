/*
 * Reasons an avatar check can fail, each carrying a user-facing error message; rect optionally
 * holds the face rectangle behind the failure.
 */
package app.calvalix.timebooklogin.core.camera.utils

import com.calvalix.common.model.Rect

enum class AvatarValidationType(
    val error: String,
    var rect: Rect? = null
) {
    SOME_ERROR("Возникла ошибка при проверке фото"),
    LOW_RESOLUTION("Слишком низкое разрешение фото"),
    NO_FACES("На фото нет лиц"),
    ANFAS_FACE("Лицо должно быть в анфас"),
    MORE_ONE_FACE("На фото должно быть только одно лицо"),
    FACE_LESS_30_PERCENT("Лицо должно занимать не менее 30% фото")
}
