package app.calvalix.timebooklogin.core.constants

/**
 * Each value is compared in fromInt, so two entries must never share a number.
 */
enum class IdentificationState(val value:Int) {
    BEFORE_DETECTION(0),
    FACE_DETECTED(1),
    LIVENESS_PASSED(2),
    BUILD_BIOMETRICS_COMPLETE(3),
    USER_FINDED(4),
    LIVENESS_NOT_PASSED(5),
    QR_NOT_FOUND(6),
    QR_FOUND(7),
    USER_NOT_FOUND_BY_MARK_REQUEST(8),
    USER_FIRED(9),
    REQUEST_FAILED(10);

    companion object {
        @JvmStatic
        fun fromInt(status: Int): IdentificationState =
            entries.firstOrNull { it.value == status } ?: BEFORE_DETECTION
    }
}

/*
BEFORE_DETECTION - перед детекцией лица
FACE_DETECTED - лицо детектировано
LIVENESS_PASSED - liveness успешно пройден(реальное лицо)
BUILD_BIOMETRICS_COMPLETE - дескриптор на телефоне подготовлен и
                            можно производить идентификацию(послылать запросы на сервер)
USER_FINDED - пользователь найден по дескриптору
LIVENESS_NOT_PASSED - liveness не пройден(не является реальным лицом)
QR_NOT_FOUND - QR код не найден
QR_FOUND - QR код найден
USER_NOT_FOUND_BY_MARK_REQUEST - нет такого пользователя (по отметке на сервере)
USER_FIRED - пользователь уволен (по отметке, деактивирован)
REQUEST_FAILED - ошибка запроса*/
