/*
 * Collects the string constants that the rest of the program uses as settings keys, so that each
 * key is spelled in only one place. Every member is a const val String, so the Kotlin compiler
 * copies each value into the code that names it, and a change here reaches that code only when it
 * is recompiled. The object holds no state and needs no call order. It is internal, so only code
 * in the same module can refer to it. Each value in the list is distinct, so no two names share an
 * entry.
 */
package app.calvalix.timebooklogin.core.config

internal object ApplicationSettingsKeys {
    /**
     * These first seven keys use lower-case snake_case values, while most of the rest are upper
     * case. String comparison is case-sensitive, so a value must be copied exactly:
     * "update_popup_enable" and "UPDATE_POPUP_ENABLE" would be two separate keys.
     */
    const val BLUETOOTH_DEVICE_ADDRESS: String = "bluetooth_device_address" //bluetooth
    const val DOOR_BEEP_ENABLE: String = "door_beep_enable"
    const val UPDATE_POPUP_ENABLE: String = "update_popup_enable" //update popup
    const val UPDATE_POPUP_TITLE: String = "update_popup_title"
    const val UPDATE_POPUP_TEXT: String = "update_popup_text"
    const val UPDATE_APK_LINK: String = "update_apk_link"
    const val PRODUCTION_APK_VERSION: String = "production_apk_version"

    /**
     * Unlike the neighbouring keys, this value is a dotted package-style name rather than an
     * upper-case word.
     */
    const val KEY_STORE_NAME = "app.calvalix.self.timebooklogin"
    const val MEDIA_VOLUME = "MEDIA_VOLUME"
    const val LOCAL_UPDATE_AVAILABLE = "LOCAL_UPDATE_AVAILABLE"
    /**
     * This value is a prefix of the next two values. With exact-match lookups they remain three
     * separate keys, because a whole string is compared and a shared prefix counts for nothing.
     */
    const val PATH_TO_LOCAL_UPDATE_FILE = "PATH_TO_LOCAL_UPDATE_FILE"
    const val PATH_TO_LOCAL_UPDATE_FILE_ID = "PATH_TO_LOCAL_UPDATE_FILE_ID"
    const val PATH_TO_LOCAL_UPDATE_FILE_LOCAL = "PATH_TO_LOCAL_UPDATE_FILE_LOCAL"
    const val CALVALIX_ACCOUNT_LOGIN = "CALVALIX_ACCOUNT_LOGIN"
    const val CALVALIX_ACCOUNT_PASSWORD = "CALVALIX_ACCOUNT_PASSWORD"
    const val TOKEN = "TOKEN"
    const val LIVENESS_FACTOR = "LIVENESS_FACTOR"
    const val LIVENESS_PRINT_ATTACK = "LIVENESS_PRINT_ATTACK"
    const val LIVENESS_LIMIT = "LIVENESS_LIMIT"
    const val MATCH_LIMIT = "MATCH_LIMIT"
    const val HOME_LINK = "HOME_LINK"
    const val EMPLOYEES_MANAGER_LOGIN = "EMPLOYEES_MANAGER_LOGIN"
    const val EMPLOYEES_MANAGER_PASSWORD = "EMPLOYEES_MANAGER_PASSWORD"
    const val RECO_TYPE = "RECO_TYPE"
    const val APP_TYPE = "APP_TYPE"
    const val DOMAIN_NAME = "DOMAIN_NAME"
    const val SUPABASE_URL = "SUPABASE_URL"
    const val DEVICE_ID = "DEVICE_ID"
    const val IS_403 = "IS_403"
    const val OBJECT_TIMEZONE = "OBJECT_TIMEZONE"
    const val SYNC_EMPLOYEES = "SYNC_EMPLOYEES"
    const val USB_DEVICE_TYPE = "USB_DEVICE_TYPE"
    const val EMPLOYEES_HIDDEN = "EMPLOYEES_HIDDEN"
    const val LOADED_FULL_SYNC = "LOADED_FULL_SYNC"
    const val LAST_DATABASE_SYNC_TIME = "LAST_DATABASE_SYNC_TIME"
    const val LAST_DATABASE_REFRESH_TIME = "LAST_DATABASE_REFRESH_TIME"
    const val LAST_SUCCESS_DATABASE_SYNC_TIME = "LAST_SUCCESS_DATABASE_SYNC_TIME"
    const val NEXT_SYNC_AT = "NEXT_SYNC_AT"
    const val SYNC_IDENT = "SYNC_IDENT"
    const val SYNC_TYPE = "SYNC_TYPE"
    const val FULL_SYNC_IDENT = "FULL_SYNC_IDENT"
    const val LAST_PAGE = "LAST_PAGE"

    const val IS_NEED_TO_SHOW_STREAM = "IS_NEED_TO_SHOW_STREAM"
    const val IS_NEED_TO_SHOW_NO_FOUND_VIEW = "IS_NEED_TO_SHOW_NO_FOUND_VIEW"
    const val IS_INFINITY_SYNC_ENABLED = "IS_INFINITY_SYNC_ENABLED"
    const val IS_AUTO_SEND_MARK_AVAILABLE = "IS_AUTO_SEND_MARK_AVAILABLE"
    const val SHOW_LOGS_BUTTONS = "SHOW_LOGS_BUTTONS"

    const val IS_MARK_SOUNDS = "IS_MARK_SOUNDS"
    const val IS_MARK_ANIMATION = "IS_MARK_ANIMATION"
    const val IS_BLOCK_SEND_MARK = "IS_BLOCK_SEND_MARK"
    const val IS_BLOCKED = "IS_BLOCKED"
    const val ACCEPT_ALL_EMPLOYEES = "ACCEPT_ALL_EMPLOYEES"
    const val IS_SETTINGS_VISIBLE = "IS_SETTINGS_VISIBLE"
    const val IS_PASS_AND_CANCEL_BUTTONS_VISIBLE = "IS_PASS_AND_CANCEL_BUTTONS_VISIBLE"
    const val IS_ADMIN_VIEW_VISIBLE = "IS_ADMIN_VIEW_VISIBLE"
    const val IS_LIVELINESS_LOG_VISIBLE = "IS_LIVELINESS_LOG_VISIBLE"
    const val IS_INSTRUCTION_VISIBLE = "IS_INSTRUCTION_VISIBLE"
    const val IS_IDENTIFICATION_PROGRESS_VISIBLE = "IS_IDENTIFICATION_PROGRESS_VISIBLE"
    const val IS_SECOND_NAME_VISIBLE = "IS_SECOND_NAME_VISIBLE"
    const val BAD_PART_OF_SCREEN = "BAD_PART_OF_SCREEN"
    const val IS_NEED_TO_LIVELINESS_VALIDATE = "IS_NEED_TO_LIVELINESS_VALIDATE"

    const val TICK_PERIOD = "TICK_PERIOD"
    const val DATABASE_SYNC_PERIOD_IN_HOURS = "DATABASE_SYNC_PERIOD_IN_HOURS"
    const val SCREEN_SAVER_TIMEOUT = "SCREEN_SAVER_TIMEOUT"
    const val FACE_MAX_ANGLE = "FACE_MAX_ANGLE"
    const val FACE_IN_FRAME_PERCENT = "FACE_IN_FRAME_PERCENT"
    const val FACE_FOR_AVATAR_PERCENT = "FACE_FOR_AVATAR_PERCENT"
    const val MAX_LOG_FILE_MB = "MAX_LOG_FILE_MB"
    const val SEND_MARK_TIMEOUT = "SEND_MARK_TIMEOUT"
    const val VERIFICATION_TIMEOUT = "VERIFICATION_TIMEOUT"
    const val TIME_COMPENSATION = "TIME_COMPENSATION"
    const val FRAME_BLURRINESS_THRESHOLD = "FRAME_BLURRINESS_THRESHOLD"
    const val SUCCESS_SCREEN_CLOSE_TIMEOUT = "SUCCESS_SCREEN_CLOSE_TIMEOUT"

    /**
     * The name carries an IS_ prefix but the value does not, so the stored key is
     * "CLEAR_MARKS_FOR_DELETED". Code must use this constant rather than retype its name, or it
     * will look up "IS_CLEAR_MARKS_FOR_DELETED", which is a different key.
     */
    const val IS_CLEAR_MARKS_FOR_DELETED = "CLEAR_MARKS_FOR_DELETED"
    const val BLOCK_CAMERA_TILL_SYNC = "BLOCK_CAMERA_TILL_SYNC"
    const val FAST_MARK = "FAST_MARK"
    const val IS_EXTENDED_PROBLEM_LOGS = "IS_EXTENDED_PROBLEM_LOGS"
    const val UPDATE_SESSION_STATE = "UPDATE_SESSION_STATE"
    const val IS_GEO_NECESSARY = "IS_GEO_NECESSARY"
    const val LAST_CALVALIX_ACCESS_TOKEN = "LAST_CALVALIX_ACCESS_TOKEN"
    const val COLLECT_MATCH_LOGS = "COLLECT_MATCH_LOGS"
    const val COLLECT_LIVENESS_LOGS = "COLLECT_LIVENESS_LOGS"
    const val IS_CAMERA2 = "IS_CAMERA2"
    const val EXCLUDE_OBJECTS_IN_LIVENESS_FRAME = "EXCLUDE_OBJECTS_IN_LIVENESS_FRAME"
    const val IS_UNPACKED = "IS_UNPACKED"
    const val IS_UNPACKED_DLIB = "IS_UNPACKED_DLIB"
    const val IS_ADDITIONAL_VALIDATION = "IS_ADDITIONAL_VALIDATION"
    const val IS_EXTENDED_SEARCH = "IS_EXTENDED_SEARCH"
    const val IS_MANY_CHOICE = "IS_MANY_CHOICE"
    const val IS_EXTENDED_SEARCH_ADDRESS = "IS_EXTENDED_SEARCH_ADDRESS"
    const val IS_EXTENDED_SEARCH_SPECIALITY = "IS_EXTENDED_SEARCH_SPECIALITY"
    const val IS_EXTENDED_SEARCH_ORGANIZATION = "IS_EXTENDED_SEARCH_ORGANIZATION"
    const val IS_UPDATE_BUTTON_FULLSCREEN = "IS_UPDATE_BUTTON_FULLSCREEN"
    const val APPEND_LOGS = "APPEND_LOGS"
    const val IS_NEED_TO_SHOW_PHOTO_AFTER_FOUND = "IS_NEED_TO_SHOW_PHOTO_AFTER_FOUND"
    /**
     * A new key needs a value that is not used above. Reusing a value would make two names read
     * and write the same entry.
     */
    const val IS_CAMERAS_REVERSED = "IS_CAMERAS_REVERSED"
}
