/*
 * Keeps the app's settings in one process-wide observable object, in three groups. The first is a
 * set of in-memory tuning values that start at hard-coded defaults and are replaced from Firebase
 * Remote Config. The second is session flags and timestamps that live only in memory. The third is
 * many properties whose getters and setters go straight to shared preferences through the Prefs
 * static API on every access. initialize builds that Prefs instance, so it has to run before any
 * preference-backed property is read or written. fromMap and toMap move a subset of the persisted
 * values to and from a key/value map under the preference key names, and clear resets the
 * in-memory login state.
 */
package app.calvalix.timebooklogin.core.config

import android.content.Context
import android.media.AudioManager
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pixplicity.easyprefs.library.Prefs

object ApplicationSettings : BaseObservable() {

    // Defaults, overwritten by propagateRemoteConfig
    var delayBetweenQrAndPhoto = 750
    /**
     * These remote-tunable fields are plain in-memory vars, so after a process restart they are
     * back at these literals until propagateRemoteConfig runs again.
     */
    var shortLogLines = 10000
    /**
     * Held as Float, but remote config supplies a Double, so propagateRemoteConfig narrows it with
     * toFloat().
     */
    var faceInFramePerc = .1f
    /**
     * One of the four Int values whose remote read is wrapped in try/catch, so a failing read
     * leaves this default in place.
     */
    var supaSyncMins = 1
    var sendProblemsPerDay = 20
    var faceForAvatarPerc = .3f
    /**
     * badPartOfScreenW and badPartOfScreenH both read this value and multiply it by 1f. For
     * example, 0.16 gives 0.16f for both width and height.
     */
    var badPartOfScreen = .16f
    var matchLimit = 0.85f
    var faceMaxAngle = 20f
    var livenessPrintAttack = true
    /**
     * Kept as a Double, unlike the other numeric tuning values, and assigned from getDouble with
     * no conversion.
     */
    var livenessFactor = 1.1
    var showLogsButton = true
    var collectMatchLogs = true
    var collectLivenessLogs = true
    /**
     * One comma-separated String, not a list. Nothing in this object splits it.
     */
    var excludeObjectsInLivenessFrame = "iPod,cellular telephone"
    /**
     * Held as text rather than a number. propagateRemoteConfig copies the remote string as is,
     * without checking its format.
     */
    var frameBlurrinessThreshold = "#555555"
    var homeButtonVisible: Boolean = false
    var homeLink = "https://apk.vendor.example/%d0%9b%d0%b0%d1%83%d0%bd%d1%87%d0%b5%d1%80%20%28Homeapp%29.apk"

    /**
     * Sets Prefs to use the app's default SharedPreferences in private mode. Every
     * preference-backed property in this object reads and writes through the instance built here,
     * so this call has to come before the first such access.
     */
    fun initialize(context: Context) {
        Prefs.Builder()
            .setContext(context)
            .setMode(Context.MODE_PRIVATE)
            .setPrefsName("app.calvalix.self.timebooklogin")
            .setUseDefaultSharedPreference(true)
            .build()
    }

    /**
     * Copies values already held by the given FirebaseRemoteConfig into the in-memory tuning
     * fields. It does not fetch or activate anything itself. If a key has neither a remote value
     * nor an in-app default, Firebase returns 0.0, false or an empty string, and that result
     * replaces the literal default here. For example, matchLimit would drop from 0.85 to 0.0.
     */
    fun propagateRemoteConfig(firebaseRemoteConfig: FirebaseRemoteConfig) {
        // This read is not wrapped in try/catch, unlike the Long reads below. If it threw, the
        // method would stop and every later field would keep its previous value.
        faceInFramePerc = firebaseRemoteConfig.getDouble("FACE_IN_FRAME_PERCENT").toFloat()

        try {
            // toInt() keeps only the low 32 bits of the Long, so an oversized remote value wraps
            // instead of failing. For example, 4294967297 becomes 1. The catch only covers
            // exceptions from getLong, and the default stays in place when one occurs.
            supaSyncMins = firebaseRemoteConfig.getLong("SUPA_SYNC_MINS").toInt()
        } catch (e: Exception) {
        }
        try {
            sendProblemsPerDay = firebaseRemoteConfig.getLong("SEND_PROBLEMS_PER_DAY").toInt()
        } catch (e: Exception) {
        }
        try {
            delayBetweenQrAndPhoto = firebaseRemoteConfig.getLong("DELAY_BETWEEN_QR_AND_PHOTO").toInt()
        } catch (e: Exception) {
        }
        try {
            shortLogLines = firebaseRemoteConfig.getLong("SHORT_LOG_LINES").toInt()
        } catch (e: Exception) {
        }
        // Each remote Double is narrowed to the nearest Float. For example, a remote 0.3 is stored
        // as 0.3f.
        faceForAvatarPerc = firebaseRemoteConfig.getDouble("FACE_FOR_AVATAR_PERCENT").toFloat()
        badPartOfScreen = firebaseRemoteConfig.getDouble("BAD_PART_OF_SCREEN").toFloat()
        // Assigned without a range check, so any remote Double, including 0.0 from a missing key,
        // becomes the new limit.
        matchLimit = firebaseRemoteConfig.getDouble("MATCH_LIMIT").toFloat()
        faceMaxAngle = firebaseRemoteConfig.getDouble("FACE_MAX_ANGLE").toFloat()
        // The remote key is plural, SHOW_LOGS_BUTTONS, while the field name is singular. The
        // remote side has to use this exact key.
        showLogsButton = firebaseRemoteConfig.getBoolean("SHOW_LOGS_BUTTONS")
        livenessPrintAttack = firebaseRemoteConfig.getBoolean("LIVENESS_PRINT_ATTACK")
        livenessFactor = firebaseRemoteConfig.getDouble("LIVENESS_FACTOR")
        collectMatchLogs = firebaseRemoteConfig.getBoolean("COLLECT_MATCH_LOGS")
        // Remote booleans fall back to false when the key has no value anywhere. That turns off
        // flags whose default here is true, such as showLogsButton.
        homeButtonVisible = firebaseRemoteConfig.getBoolean("HOME_BUTTON_VISIBLE")
        collectLivenessLogs = firebaseRemoteConfig.getBoolean("COLLECT_LIVENESS_LOGS")
        excludeObjectsInLivenessFrame =
            firebaseRemoteConfig.getString("EXCLUDE_OBJECTS_IN_LIVENESS_FRAME")
        // String values replace the defaults verbatim. An absent remote key with no in-app default
        // yields an empty string.
        frameBlurrinessThreshold = firebaseRemoteConfig.getString("FRAME_BLURRINESS_THRESHOLD")
        homeLink = firebaseRemoteConfig.getString("HOME_LINK")
    }

    /**
     * Computed from badPartOfScreen on every read rather than stored, so it follows each
     * propagateRemoteConfig call at once. The width and height getters give the same number.
     */
    val badPartOfScreenW: Float
        get() {
            return badPartOfScreen * 1f
        }

    val badPartOfScreenH: Float
        get() {
            return badPartOfScreen * 1f
        }

    /**
     * In-memory login timestamps, zeroed by clear(). Of these, only loginStart is read inside this
     * object, by isFarFromLastLogin.
     */
    var accountLoginStart: Long = 0

    /**
     * Compared with TimeProvider.getUnixTimestampFull() in isFarFromLastLogin, so it must be in
     * the same unit. The 5 * 60 * 1000 threshold there implies milliseconds.
     */
    var loginStart: Long = 0

    var settingsLoginStart: Long = 0

    var usersLoginStart: Long = 0

    var serviceLoginStart: Long = 0

    /**
     * Read from preferences on each access and falling back to a fixed base address that ends with
     * a slash. The setter stores whatever string it gets.
     */
    var domainName: String
        get() = Prefs.getString("DOMAIN_NAME", "https://vendor.example/idealApi/")
        set(value) {
            Prefs.putString("DOMAIN_NAME", value)
        }

    var supabaseUrl: String
        get() = Prefs.getString("SUPABASE_URL", "https://supabase.example/")
        set(value) {
            Prefs.putString("SUPABASE_URL", value)
        }

    var token: String
        get() = Prefs.getString("TOKEN", "")
        set(value) {
            Prefs.putString("TOKEN", value)
        }

    @get:Bindable
    var deviceId: String
        get() = Prefs.getString("DEVICE_ID", "ffff0001")
        set(value) {
            Prefs.putString("DEVICE_ID", value)
        }

    /**
     * In-memory session flags, not persisted. They are false again after a process restart as well
     * as after clear().
     */
    var isAccountLogin: Boolean = false

    var isSettingsLogin: Boolean = false

    var isUsersLogin: Boolean = false

    var isServiceLogin: Boolean = false

    /**
     * Subtracts loginStart from the current time and requires more than 300000 ms. For example,
     * with loginStart = 1000000, a current time of 1250000 gives false and 1300001 gives true.
     * After clear() sets loginStart to 0, it returns true. fromMap uses this check to decide
     * whether the account login and password may be overwritten.
     */
    fun isFarFromLastLogin(): Boolean {
        return TimeProvider.getUnixTimestampFull() - loginStart > 5 * 60 * 1000 //Users can change only if he's far away from last office login
    }

    @get:Bindable
    var isBlockCameraTillSync: Boolean
        get() = Prefs.getBoolean("BLOCK_CAMERA_TILL_SYNC", false)
        set(value) {
            Prefs.putBoolean("BLOCK_CAMERA_TILL_SYNC", value)
        }

    /**
     * Plain in-memory flag, separate from the persisted isExtendedSearch* preferences below. It
     * does not appear in fromMap or toMap.
     */
    var isExtendedSearch: Boolean = false

    @get:Bindable
    var isManyChoice: Boolean
        get() = Prefs.getBoolean("IS_MANY_CHOICE", false)
        set(value) {
            Prefs.putBoolean("IS_MANY_CHOICE", value)
        }


    /**
     * Defaults to true, so problem logs are extended unless a false value has been stored or
     * imported.
     */
    @get:Bindable
    var isExtendedProblemLogs: Boolean
        get() = Prefs.getBoolean("IS_EXTENDED_PROBLEM_LOGS", true)
        set(value) {
            Prefs.putBoolean("IS_EXTENDED_PROBLEM_LOGS", value)
        }

    @get:Bindable
    var isClearMarksForDeleted: Boolean
        get() = Prefs.getBoolean("CLEAR_MARKS_FOR_DELETED", false)
        set(value) {
            Prefs.putBoolean("CLEAR_MARKS_FOR_DELETED", value)
        }

    @get:Bindable
    var isMarkSounds: Boolean
        get() = Prefs.getBoolean("IS_MARK_SOUNDS", true)
        set(value) {
            Prefs.putBoolean("IS_MARK_SOUNDS", value)
        }

    /**
     * The preference key is singular, IS_MARK_ANIMATION, and fromMap and toMap use that same key,
     * not the property name.
     */
    @get:Bindable
    var isMarkAnimations: Boolean
        get() = Prefs.getBoolean("IS_MARK_ANIMATION", true)
        set(value) {
            Prefs.putBoolean("IS_MARK_ANIMATION", value)
        }

    @get:Bindable
    var updateSessionState: String
        get() = Prefs.getString("UPDATE_SESSION_STATE", "")
        set(value) {
            Prefs.putString("UPDATE_SESSION_STATE", value)
        }

    @get:Bindable
    var isUpdateButtonFullscreen: Boolean
        get() = Prefs.getBoolean("IS_UPDATE_BUTTON_FULLSCREEN", false)
        set(value) {
            Prefs.putBoolean("IS_UPDATE_BUTTON_FULLSCREEN", value)
        }

    @get:Bindable
    var isDeletedOldMarksAfterUpdate: Boolean
        get() = Prefs.getBoolean("IS_DELETED_OLD_MARKS_AFTER_UPDATE", false)
        set(value) {
            Prefs.putBoolean("IS_DELETED_OLD_MARKS_AFTER_UPDATE", value)
        }

    @get:Bindable
    var isExtendedSearchAddress: Boolean
        get() = Prefs.getBoolean("IS_EXTENDED_SEARCH_ADDRESS", true)
        set(value) {
            Prefs.putBoolean("IS_EXTENDED_SEARCH_ADDRESS", value)
        }

    @get:Bindable
    var isExtendedSearchSpeciality: Boolean
        get() = Prefs.getBoolean("IS_EXTENDED_SEARCH_SPECIALITY", true)
        set(value) {
            Prefs.putBoolean("IS_EXTENDED_SEARCH_SPECIALITY", value)
        }

    @get:Bindable
    var isExtendedSearchOrganization: Boolean
        get() = Prefs.getBoolean("IS_EXTENDED_SEARCH_ORGANIZATION", true)
        set(value) {
            Prefs.putBoolean("IS_EXTENDED_SEARCH_ORGANIZATION", value)
        }

    @get:Bindable
    var isAdditionalValidation: Boolean
        get() = Prefs.getBoolean("IS_ADDITIONAL_VALIDATION", false)
        set(value) {
            Prefs.putBoolean("IS_ADDITIONAL_VALIDATION", value)
        }

    /**
     * Stored under IS_BLOCK_SEND_MARK. That key, not the property name, is what fromMap and toMap
     * match on.
     */
    @get:Bindable
    var isBlockMarks: Boolean
        get() = Prefs.getBoolean("IS_BLOCK_SEND_MARK", false)
        set(value) {
            Prefs.putBoolean("IS_BLOCK_SEND_MARK", value)
        }

    @get:Bindable
    var isCamera2: Boolean
        get() = Prefs.getBoolean("IS_CAMERA2", false)
        set(value) {
            Prefs.putBoolean("IS_CAMERA2", value)
        }

    @get:Bindable
    var isSettingsVisible: Boolean
        get() = Prefs.getBoolean("IS_SETTINGS_VISIBLE", true)
        set(value) {
            Prefs.putBoolean("IS_SETTINGS_VISIBLE", value)
        }

    @get:Bindable
    var isGeoNecessary: Boolean
        get() = Prefs.getBoolean("IS_GEO_NECESSARY", false)
        set(value) {
            Prefs.putBoolean("IS_GEO_NECESSARY", value)
        }

    /**
     * Persisted, but missing from both fromMap and toMap, so it can only change on this device.
     */
    @get:Bindable
    var isUnpacked: Boolean
        get() = Prefs.getBoolean("IS_UNPACKED", false)
        set(value) {
            Prefs.putBoolean("IS_UNPACKED", value)
        }

    /**
     * Same as isUnpacked: kept only in local preferences and never exchanged through the maps.
     */
    @get:Bindable
    var isUnpackedDlib: Boolean
        get() = Prefs.getBoolean("IS_UNPACKED_DLIB", false)
        set(value) {
            Prefs.putBoolean("IS_UNPACKED_DLIB", value)
        }


    /**
     * Stored and mapped as Int. fromMap ignores a Long or Double for APP_TYPE because of its exact
     * `is Int` test.
     */
    var appType: Int
        get() = Prefs.getInt("APP_TYPE", 0)
        set(value) = Prefs.putInt("APP_TYPE", value)

    /**
     * Exported by toMap but not handled in fromMap, so an incoming map cannot change it.
     */
    var recoType: Int
        get() = Prefs.getInt("RECO_TYPE", 0)
        set(value) = Prefs.putInt("RECO_TYPE", value)

    /**
     * Falls back to 10000 when unset. It is both imported and exported under TICK_PERIOD.
     */
    var tickPeriod: Int
        get() = Prefs.getInt("TICK_PERIOD", 10000)
        set(value) = Prefs.putInt("TICK_PERIOD", value)

    /**
     * Like ACCEPT_ALL_EMPLOYEES below, this is export-only: toMap writes it and fromMap has no
     * branch for it.
     */
    var syncEmployees: Boolean
        get() = Prefs.getBoolean("SYNC_EMPLOYEES", true)
        set(value) = Prefs.putBoolean("SYNC_EMPLOYEES", value)

    var acceptAllEmployees: Boolean
        get() = Prefs.getBoolean("ACCEPT_ALL_EMPLOYEES", true)
        set(value) = Prefs.putBoolean("ACCEPT_ALL_EMPLOYEES", value)

    var employeesHidden: Boolean
        get() = Prefs.getBoolean("EMPLOYEES_HIDDEN", false)
        set(value) = Prefs.putBoolean("EMPLOYEES_HIDDEN", value)

    /**
     * Defaults to 1, not 0, unlike the other Int type settings here.
     */
    var syncType: Int
        get() = Prefs.getInt("SYNC_TYPE", 1)
        set(value) = Prefs.putInt("SYNC_TYPE", value)


    var fastMark: Boolean
        get() = Prefs.getBoolean("FAST_MARK", false)
        set(value) = Prefs.putBoolean("FAST_MARK", value)

    /**
     * Stored as Int and changed by fromMap only when the incoming value is an Int that differs
     * from the stored one.
     */
    var nextSyncAt: Int
        get() = Prefs.getInt("NEXT_SYNC_AT", 0)
        set(value) = Prefs.putInt("NEXT_SYNC_AT", value)

    /**
     * Exported by toMap but never imported by fromMap.
     */
    var lastPage: Int
        get() = Prefs.getInt("LAST_PAGE", 0)
        set(value) = Prefs.putInt("LAST_PAGE", value)

    var timeCompensation: Int
        get() = Prefs.getInt("TIME_COMPENSATION", 0)
        set(value) = Prefs.putInt("TIME_COMPENSATION", value)

    /**
     * Uses the key OBJECT_TIMEZONE. It is exported by toMap but has no branch in fromMap, so it is
     * not overwritten from a map.
     */
    var timeZone: String
        get() = Prefs.getString("OBJECT_TIMEZONE", "Europe/Moscow")
        set(value) = Prefs.putString("OBJECT_TIMEZONE", value)

    /**
     * Export-only as well: toMap includes it and fromMap ignores the key.
     */
    var loadedFullSync: Boolean
        get() = Prefs.getBoolean("LOADED_FULL_SYNC", false)
        set(value) = Prefs.putBoolean("LOADED_FULL_SYNC", value)

    /**
     * Nullable with a null default, so callers can tell a never-stored value apart from a stored
     * string.
     */
    var syncIdent: String?
        get() = Prefs.getString("SYNC_IDENT", null)
        set(value) {
            Prefs.putString("SYNC_IDENT", value)
        }

    var fullSyncIdentInProgress: String?
        get() = Prefs.getString("FULL_SYNC_IDENT", null)
        set(value) {
            Prefs.putString("FULL_SYNC_IDENT", value)
        }

    /**
     * Imported and exported under USB_DEVICE_TYPE as an Int.
     */
    var usbDeviceType: Int
        get() = Prefs.getInt("USB_DEVICE_TYPE", 0)
        set(value) = Prefs.putInt("USB_DEVICE_TYPE", value)

    var isNeedToLivelinessValidate: Boolean
        get() = Prefs.getBoolean("IS_NEED_TO_LIVELINESS_VALIDATE", true)
        set(value) = Prefs.putBoolean("IS_NEED_TO_LIVELINESS_VALIDATE", value)

    var isNeedShowStream: Boolean
        get() = Prefs.getBoolean("IS_NEED_TO_SHOW_STREAM", true)
        set(value) = Prefs.putBoolean("IS_NEED_TO_SHOW_STREAM", value)

    /**
     * One of the few flags both imported and exported, under IS_BLOCKED.
     */
    var isBlocked: Boolean
        get() = Prefs.getBoolean("IS_BLOCKED", false)
        set(value) = Prefs.putBoolean("IS_BLOCKED", value)

    var is403: Boolean
        get() = Prefs.getBoolean("IS_403", false)
        set(value) = Prefs.putBoolean("IS_403", value)

    /**
     * Not in either map. It is changed here only as a side effect of setting
     * isPassAndCancelButtonsVisible to false.
     */
    var isAutoSendMarkAvailable: Boolean
        get() = Prefs.getBoolean("IS_AUTO_SEND_MARK_AVAILABLE", true)
        set(value) = Prefs.putBoolean("IS_AUTO_SEND_MARK_AVAILABLE", value)

    var localUpdateAvailable: Boolean
        get() = Prefs.getBoolean("LOCAL_UPDATE_AVAILABLE", false)
        set(value) = Prefs.putBoolean("LOCAL_UPDATE_AVAILABLE", value)

    var appendLogs: Boolean
        get() = Prefs.getBoolean("APPEND_LOGS", false)
        set(value) = Prefs.putBoolean("APPEND_LOGS", value)

    /**
     * The property name says "Size" but the key is MAX_LOG_FILE_MB. fromMap and toMap use the key,
     * and the default is 25.
     */
    var maxLogSizeMb: Int
        get() = Prefs.getInt("MAX_LOG_FILE_MB", 25)
        set(value) {
            Prefs.putInt("MAX_LOG_FILE_MB", value)
        }

    var pathToLocalUpdateFile: String
        get() = Prefs.getString("PATH_TO_LOCAL_UPDATE_FILE", "")
        set(value) = Prefs.putString("PATH_TO_LOCAL_UPDATE_FILE", value)

    var pathToLocalUpdateFileLocal: String
        get() = Prefs.getString("PATH_TO_LOCAL_UPDATE_FILE_LOCAL", "")
        set(value) = Prefs.putString("PATH_TO_LOCAL_UPDATE_FILE_LOCAL", value)

    /**
     * Falls back to -1 rather than 0 when nothing has been stored.
     */
    var pathToLocalUpdateFileId: Long
        get() = Prefs.getLong("PATH_TO_LOCAL_UPDATE_FILE_ID", -1)
        set(value) = Prefs.putLong("PATH_TO_LOCAL_UPDATE_FILE_ID", value)

    /**
     * Uses a lowercase key, unlike most keys here. It is not part of fromMap or toMap.
     */
    var updatePopupEnable: Boolean
        get() = Prefs.getBoolean("update_popup_enable", false)
        set(value) = Prefs.putBoolean("update_popup_enable", value)

    /**
     * Falls back to a fixed Int when unset and is not exchanged through the maps. toStr prints it.
     */
    var productionApkVersion: Int
        get() = Prefs.getInt("production_apk_version", 115)
        set(value) = Prefs.putInt("production_apk_version", value)

    /**
     * Lowercase key, and fromMap and toMap use the same lowercase spelling,
     * bluetooth_device_address.
     */
    var bluetoothDeviceAddress: String
        get() = Prefs.getString("bluetooth_device_address", "")
        set(value) = Prefs.putString("bluetooth_device_address", value)

    var doorBeepEnable: Boolean
        get() = Prefs.getBoolean("door_beep_enable", false)
        set(value) = Prefs.putBoolean("door_beep_enable", value)

    /**
     * Together with the password below, this gates toMap: if either one is empty, toMap returns an
     * empty map. fromMap changes either value only when isFarFromLastLogin() is true.
     */
    var calvalixAccountLogin: String
        get() = Prefs.getString("CALVALIX_ACCOUNT_LOGIN", "")
        set(value) = Prefs.putString("CALVALIX_ACCOUNT_LOGIN", value)


    var calvalixAccountPassword: String
        get() = Prefs.getString("CALVALIX_ACCOUNT_PASSWORD", "")
        set(value) = Prefs.putString("CALVALIX_ACCOUNT_PASSWORD", value)

    /**
     * Kept under a camelCase key and not exchanged through the maps.
     */
    var lastSuccessDataCode: Int
        get() = Prefs.getInt("lastSuccessDataCode", 0)
        set(value) {
            Prefs.putInt("lastSuccessDataCode", value)
        }

    var lastSuccessDataBaseSyncTime: Long
        get() {
            return Prefs.getLong("LAST_SUCCESS_DATABASE_SYNC_TIME", 0)
        }
        set(value) {
            Prefs.putLong("LAST_SUCCESS_DATABASE_SYNC_TIME", value)
        }

    var lastCountersResetTime: Long
        get() {
            return Prefs.getLong("LAST_COUNTERS_RESET_TIME", 0)
        }
        set(value) {
            Prefs.putLong("LAST_COUNTERS_RESET_TIME", value)
        }


    /**
     * When nothing has been stored, the getter returns the current time, so each such read yields
     * a fresh "now". Until a sync time is saved, any value computed as now minus this one is close
     * to zero.
     */
    var lastDataBaseSyncTime: Long
        get() {
            return Prefs.getLong("LAST_DATABASE_SYNC_TIME", TimeProvider.getUnixTimestampFull())
        }
        set(value) {
            Prefs.putLong("LAST_DATABASE_SYNC_TIME", value)
        }

    /**
     * Defaults to 1. It is imported and exported under SCREEN_SAVER_TIMEOUT.
     */
    var screenSaverTimeout: Int
        get() = Prefs.getInt("SCREEN_SAVER_TIMEOUT", 1)
        set(value) = Prefs.putInt("SCREEN_SAVER_TIMEOUT", value)

    //DATABASE_SYNC_PERIOD_IN_HOURS - в часах!
    var databaseSyncPeriodInHours: Int
        get() = Prefs.getInt("DATABASE_SYNC_PERIOD_IN_HOURS", 12)
        set(value) = Prefs.putInt("DATABASE_SYNC_PERIOD_IN_HOURS", value)

    /**
     * Stored as a Double. fromMap only accepts a Double for it, so an Int such as 1 in the map is
     * skipped.
     */
    var livenessLimit: Double
        get() = Prefs.getDouble("LIVENESS_LIMIT", 0.5)
        set(value) = Prefs.putDouble("LIVENESS_LIMIT", value)

    /**
     * Not stored in preferences. The getter divides the current music stream volume by its
     * maximum. For example, 7 of 15 gives about 0.467. If no context or AudioManager is available,
     * it returns 0.0.
     */
    var mediaVolume: Double
        get() {
            val audioManager =
                ApplicationMain.applicationContext()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                    ?: return 0.0

            return try {
                val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

                streamVolume.toDouble() / maxVolume.toDouble()
            } catch (e: Exception) {
                // Any exception from the AudioManager calls is logged, and the getter reports 0.0
                // instead of throwing.
                log.e("ApplicationSettings", e)
                0.0
            }
        }

        set(value) {
            // Without a context or AudioManager, the setter returns and leaves the volume
            // unchanged.
            val audioManager =
                ApplicationMain.applicationContext()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                    ?: return

            try {
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

                // Scales the fraction back to a stream index and truncates it. For example, 0.5
                // with a maximum of 15 gives 7. Values are expected in the 0.0 to 1.0 range.
                val targetVolume = (maxVolume.toDouble() * value).toInt()

                // Flag 0 changes the music stream volume without showing the system volume panel
                // or playing a sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0)
            } catch (e: Exception) {
                log.e("ApplicationSettings", e)
            }
        }

    /**
     * Imported and exported under SUCCESS_SCREEN_CLOSE_TIMEOUT. The default is 2000.
     */
    var successScreenCloseTimeout: Int
        get() = Prefs.getInt("SUCCESS_SCREEN_CLOSE_TIMEOUT", 2000)
        set(value) = Prefs.putInt("SUCCESS_SCREEN_CLOSE_TIMEOUT", value)

    /**
     * The name says seconds, but the key is SEND_MARK_TIMEOUT, and that key is what both maps use.
     */
    var sendMarkTimeoutSec: Int
        get() = Prefs.getInt("SEND_MARK_TIMEOUT", 10)
        set(value) = Prefs.putInt("SEND_MARK_TIMEOUT", value)

    var verificationTimeout: Int
        get() = Prefs.getInt("VERIFICATION_TIMEOUT", 8000)
        set(value) = Prefs.putInt("VERIFICATION_TIMEOUT", value)

    /**
     * Import-only: fromMap can set it, but toMap has no entry for it.
     */
    var isInstructionVisible: Boolean
        get() = Prefs.getBoolean("IS_INSTRUCTION_VISIBLE", false)
        set(value) = Prefs.putBoolean("IS_INSTRUCTION_VISIBLE", value)

    var isNeedToShowNoFoundView: Boolean
        get() = Prefs.getBoolean("IS_NEED_TO_SHOW_NO_FOUND_VIEW", true)
        set(value) = Prefs.putBoolean("IS_NEED_TO_SHOW_NO_FOUND_VIEW", value)

    var isNeedToShowPhotoAfterFound: Boolean
        get() = Prefs.getBoolean("IS_NEED_TO_SHOW_PHOTO_AFTER_FOUND", true)
        set(value) = Prefs.putBoolean("IS_NEED_TO_SHOW_PHOTO_AFTER_FOUND", value)

    /**
     * Turning the buttons off also forces isAutoSendMarkAvailable to true. Turning them on leaves
     * isAutoSendMarkAvailable unchanged.
     */
    var isPassAndCancelButtonsVisible: Boolean
        get() = Prefs.getBoolean("IS_PASS_AND_CANCEL_BUTTONS_VISIBLE", false)
        set(value) {
            // Runs before the visibility flag is written, so both preferences are updated in the
            // same setter call.
            if (!value) isAutoSendMarkAvailable = true
            Prefs.putBoolean("IS_PASS_AND_CANCEL_BUTTONS_VISIBLE", value)
        }

    var isSecondNameVisible: Boolean
        get() = Prefs.getBoolean("IS_SECOND_NAME_VISIBLE", true)
        set(value) = Prefs.putBoolean("IS_SECOND_NAME_VISIBLE", value)

    var isIdentificationProgressVisible: Boolean
        get() = Prefs.getBoolean("IS_IDENTIFICATION_PROGRESS_VISIBLE", true)
        set(value) = Prefs.putBoolean("IS_IDENTIFICATION_PROGRESS_VISIBLE", value)

    var isLivelinessLogVisible: Boolean
        get() = Prefs.getBoolean("IS_LIVELINESS_LOG_VISIBLE", false)
        set(value) = Prefs.putBoolean("IS_LIVELINESS_LOG_VISIBLE", value)

    var isCamerasReversed: Boolean
        get() = Prefs.getBoolean("IS_CAMERAS_REVERSED", false)
        set(value) = Prefs.putBoolean("IS_CAMERAS_REVERSED", value)

    /**
     * Stored under IS_ADMIN_VIEW_VISIBLE, which is the key both maps use.
     */
    var isAdminButtonVisible: Boolean
        get() = Prefs.getBoolean("IS_ADMIN_VIEW_VISIBLE", true)
        set(value) = Prefs.putBoolean("IS_ADMIN_VIEW_VISIBLE", value)

    /**
     * Like the password below, this is import-only: fromMap may set it, but toMap never exports
     * it.
     */
    var employeesManagerLogin: String
        get() = Prefs.getString("EMPLOYEES_MANAGER_LOGIN", "moderator")
        set(value) = Prefs.putString("EMPLOYEES_MANAGER_LOGIN", value)

    var employeesManagerPassword: String
        get() = Prefs.getString("EMPLOYEES_MANAGER_PASSWORD", "moderator")
        set(value) = Prefs.putString("EMPLOYEES_MANAGER_PASSWORD", value)

    /**
     * Walks every entry and, for each recognised key, assigns the property only if the value has
     * the exact expected Kotlin type and differs from the current value. Unknown keys, nulls and
     * mistyped values are skipped without error. For example, an Int 1 for LIVENESS_LIMIT or a
     * Long for an Int key is ignored. Each setter writes preferences immediately, so a map is
     * applied one key at a time.
     */
    fun fromMap(map: Map<String, Any?>) {
        map.forEach { (key, value) ->
            when (key) {
                "NEXT_SYNC_AT" -> {
                    // The inequality check avoids rewriting a preference that already holds the
                    // same value.
                    if (value is Int && nextSyncAt != value) {
                        nextSyncAt = value
                    }
                }
                "LIVENESS_LIMIT" -> {
                    // The type test is exact, so only a Double is accepted. Numbers that arrive as
                    // Int or Float are ignored.
                    if (value is Double && livenessLimit != value) livenessLimit = value
                }
                "MEDIA_VOLUME" -> {
                    // The setter truncates, so the value read back can differ from the one set.
                    // For example, 0.5 with a maximum of 15 reads back as 7/15, about 0.467.
                    // Applying the same map again therefore calls the setter again.
                    if (value is Double && mediaVolume != value) mediaVolume = value
                }
                "IS_MANY_CHOICE" -> if (value is Boolean && isManyChoice != value) isManyChoice =
                    value

                "IS_EXTENDED_PROBLEM_LOGS" -> if (value is Boolean && isExtendedProblemLogs != value) isExtendedProblemLogs =
                    value

                "IS_BLOCK_SEND_MARK" -> if (value is Boolean && isBlockMarks != value) isBlockMarks =
                    value

                "IS_MARK_SOUNDS" -> if (value is Boolean && isMarkSounds != value) isMarkSounds =
                    value

                "IS_MARK_ANIMATION" -> if (value is Boolean && isMarkAnimations != value) isMarkAnimations =
                    value

                "IS_UPDATE_BUTTON_FULLSCREEN" -> if (value is Boolean && isUpdateButtonFullscreen != value)
                    // Inside this branch the comparison uses the preference value read just now,
                    // not a cached one.
                    isUpdateButtonFullscreen = value

                "UPDATE_SESSION_STATE" -> if (value is String && updateSessionState != value) updateSessionState =
                    value

                "IS_EXTENDED_SEARCH_ADDRESS" -> if (value is Boolean && isExtendedSearchAddress != value) isExtendedSearchAddress =
                    value

                "IS_EXTENDED_SEARCH_SPECIALITY" -> if (value is Boolean && isExtendedSearchSpeciality != value) isExtendedSearchSpeciality =
                    value

                "IS_EXTENDED_SEARCH_ORGANIZATION" -> if (value is Boolean && isExtendedSearchOrganization != value) isExtendedSearchOrganization =
                    value

                "IS_ADDITIONAL_VALIDATION" -> if (value is Boolean && isAdditionalValidation != value) isAdditionalValidation =
                    value

                "IS_CAMERA2" -> if (value is Boolean && isCamera2 != value) isCamera2 = value

                "IS_SETTINGS_VISIBLE" -> if (value is Boolean && isSettingsVisible != value) isSettingsVisible =
                    value

                "IS_GEO_NECESSARY" -> if (value is Boolean && isGeoNecessary != value) isGeoNecessary =
                    value

                "APP_TYPE" -> if (value is Int && appType != value) appType = value

                "USB_DEVICE_TYPE" -> if (value is Int && usbDeviceType != value) usbDeviceType =
                    value

                "APPEND_LOGS" -> if (value is Boolean && appendLogs != value) appendLogs = value

                "MAX_LOG_FILE_MB" -> if (value is Int && maxLogSizeMb != value) maxLogSizeMb =
                    value

                "IS_NEED_TO_LIVELINESS_VALIDATE" ->
                    if (value is Boolean && isNeedToLivelinessValidate != value) isNeedToLivelinessValidate =
                        value

                "IS_NEED_TO_SHOW_STREAM" -> if (value is Boolean && isNeedShowStream != value) isNeedShowStream =
                    value

                "bluetooth_device_address" -> if (value is String && bluetoothDeviceAddress != value) bluetoothDeviceAddress =
                    value

                "door_beep_enable" -> if (value is Boolean && doorBeepEnable != value) doorBeepEnable =
                    value

                "CALVALIX_ACCOUNT_LOGIN" -> if (value is String && isFarFromLastLogin() && calvalixAccountLogin != value) calvalixAccountLogin =
                    value

                "CALVALIX_ACCOUNT_PASSWORD" -> if (value is String && isFarFromLastLogin() && calvalixAccountPassword != value) calvalixAccountPassword =
                    value

                "SUCCESS_SCREEN_CLOSE_TIMEOUT" -> if (value is Int && successScreenCloseTimeout != value) successScreenCloseTimeout =
                    value

                "SEND_MARK_TIMEOUT" -> if (value is Int && sendMarkTimeoutSec != value) sendMarkTimeoutSec =
                    value

                "VERIFICATION_TIMEOUT" -> if (value is Int && verificationTimeout != value) verificationTimeout =
                    value

                "SCREEN_SAVER_TIMEOUT" -> if (value is Int && screenSaverTimeout != value) screenSaverTimeout =
                    value

                "TICK_PERIOD" -> if (value is Int && tickPeriod != value) tickPeriod = value

                "CLEAR_MARKS_FOR_DELETED" -> if (value is Boolean && isClearMarksForDeleted != value) isClearMarksForDeleted =
                    value

                "SYNC_TYPE" -> if (value is Int && syncType != value) syncType = value

                "FAST_MARK" -> if (value is Boolean && fastMark != value) fastMark = value

                "EMPLOYEES_HIDDEN" -> if (value is Boolean && employeesHidden != value) employeesHidden =
                    value

                "IS_NEED_TO_SHOW_NO_FOUND_VIEW" -> if (value is Boolean && isNeedToShowNoFoundView != value) isNeedToShowNoFoundView =
                    value

                "IS_NEED_TO_SHOW_PHOTO_AFTER_FOUND" -> if (value is Boolean && isNeedToShowPhotoAfterFound != value) isNeedToShowPhotoAfterFound =
                    value

                "IS_PASS_AND_CANCEL_BUTTONS_VISIBLE" -> if (value is Boolean && isPassAndCancelButtonsVisible != value) isPassAndCancelButtonsVisible =
                    value

                "IS_SECOND_NAME_VISIBLE" -> if (value is Boolean && isSecondNameVisible != value) isSecondNameVisible =
                    value

                "IS_IDENTIFICATION_PROGRESS_VISIBLE" -> if (value is Boolean && isIdentificationProgressVisible != value) isIdentificationProgressVisible =
                    value

                "IS_CAMERAS_REVERSED" -> if (value is Boolean && isCamerasReversed != value) isCamerasReversed =
                    value

                "IS_ADMIN_VIEW_VISIBLE" -> if (value is Boolean && isAdminButtonVisible != value)
                    // Both maps use the IS_ADMIN_VIEW_VISIBLE key for isAdminButtonVisible.
                    isAdminButtonVisible = value

                "EMPLOYEES_MANAGER_PASSWORD" ->
                    if (value is String && employeesManagerPassword != value)
                        // The manager password and login move one way only, from the map into
                        // preferences, because toMap never includes them.
                        employeesManagerPassword = value

                "EMPLOYEES_MANAGER_LOGIN" ->
                    if (value is String && employeesManagerLogin != value)
                        // Applied regardless of isFarFromLastLogin, unlike the account login and
                        // password.
                        employeesManagerLogin = value

                "IS_INSTRUCTION_VISIBLE" -> if (value is Boolean && isInstructionVisible != value)
                    // Import-only key as well: toMap has no IS_INSTRUCTION_VISIBLE entry.
                    isInstructionVisible = value
                "IS_BLOCKED" -> if (value is Boolean && isBlocked != value) isBlocked = value
            }
        }
    }


    /**
     * Snapshots the listed settings under the same keys fromMap reads, as Int, Double, Boolean or
     * String values, which match fromMap's type checks on the way back. Each value is read at call
     * time, and MEDIA_VOLUME reflects the live system volume.
     */
    fun toMap(): Map<String, Any> {
        // Exports nothing unless both stored credentials are non-empty. A device with only one of
        // them set also gets an empty map.
        if (calvalixAccountPassword == "" || calvalixAccountLogin == "") return emptyMap()
        // mapOf with several pairs keeps insertion order, so iterating this map, as fromMap does,
        // visits keys in the order listed.
        return mapOf(
            "NEXT_SYNC_AT" to nextSyncAt,
            "LIVENESS_LIMIT" to livenessLimit,
            "IS_MANY_CHOICE" to isManyChoice,
            "IS_EXTENDED_PROBLEM_LOGS" to isExtendedProblemLogs,
            "IS_BLOCK_SEND_MARK" to isBlockMarks,
            "IS_EXTENDED_SEARCH_ADDRESS" to isExtendedSearchAddress,
            "IS_EXTENDED_SEARCH_SPECIALITY" to isExtendedSearchSpeciality,
            "IS_EXTENDED_SEARCH_ORGANIZATION" to isExtendedSearchOrganization,
            "IS_ADDITIONAL_VALIDATION" to isAdditionalValidation,
            "IS_CAMERA2" to isCamera2,
            "IS_SETTINGS_VISIBLE" to isSettingsVisible,
            "IS_GEO_NECESSARY" to isGeoNecessary,
            "APP_TYPE" to appType,
            "MEDIA_VOLUME" to mediaVolume,

            "USB_DEVICE_TYPE" to usbDeviceType,
            "MAX_LOG_FILE_MB" to maxLogSizeMb,
            "IS_NEED_TO_LIVELINESS_VALIDATE" to isNeedToLivelinessValidate,
            "IS_NEED_TO_SHOW_STREAM" to isNeedShowStream,
            "bluetooth_device_address" to bluetoothDeviceAddress,
            "door_beep_enable" to doorBeepEnable,
            "CALVALIX_ACCOUNT_LOGIN" to calvalixAccountLogin,
            "CALVALIX_ACCOUNT_PASSWORD" to calvalixAccountPassword,

            "SUCCESS_SCREEN_CLOSE_TIMEOUT" to successScreenCloseTimeout,
            "SEND_MARK_TIMEOUT" to sendMarkTimeoutSec,
            "VERIFICATION_TIMEOUT" to verificationTimeout,
            "SCREEN_SAVER_TIMEOUT" to screenSaverTimeout,

            "IS_NEED_TO_SHOW_NO_FOUND_VIEW" to isNeedToShowNoFoundView,
            "IS_NEED_TO_SHOW_PHOTO_AFTER_FOUND" to isNeedToShowPhotoAfterFound,
            "IS_PASS_AND_CANCEL_BUTTONS_VISIBLE" to isPassAndCancelButtonsVisible,
            "IS_SECOND_NAME_VISIBLE" to isSecondNameVisible,
            "IS_IDENTIFICATION_PROGRESS_VISIBLE" to isIdentificationProgressVisible,
            "IS_CAMERAS_REVERSED" to isCamerasReversed,
            "IS_ADMIN_VIEW_VISIBLE" to isAdminButtonVisible,
            "OBJECT_TIMEZONE" to timeZone,
            "LOADED_FULL_SYNC" to loadedFullSync,
            "LAST_PAGE" to lastPage,
            "IS_BLOCKED" to isBlocked,
            "CLEAR_MARKS_FOR_DELETED" to isClearMarksForDeleted,
            "RECO_TYPE" to recoType,
            "SYNC_TYPE" to syncType,
            "FAST_MARK" to fastMark,
            "TICK_PERIOD" to tickPeriod,
            "SYNC_EMPLOYEES" to syncEmployees,
            "ACCEPT_ALL_EMPLOYEES" to acceptAllEmployees,
            "EMPLOYEES_HIDDEN" to employeesHidden,
            "IS_UPDATE_BUTTON_FULLSCREEN" to isUpdateButtonFullscreen,
            "IS_MARK_SOUNDS" to isMarkSounds,
            "IS_MARK_ANIMATION" to isMarkAnimations,
            "UPDATE_SESSION_STATE" to updateSessionState,
            "APPEND_LOGS" to appendLogs
        )
    }

    /**
     * Builds a one-line string from values read fresh from preferences. When no sync time has been
     * saved, lastDataBaseSyncTime shows the current time.
     */
    fun toStr(): String =
        "[domainName: $domainName, " +
                "token: $token, " +
                "deviceId: $deviceId, " +
                "lastDataBaseSyncTime: $lastDataBaseSyncTime, " +
                "lastSuccessDataBaseSyncTime: $lastSuccessDataBaseSyncTime, " +
                "appType: $appType, " +
                ", databaseSyncPeriodInHours: $databaseSyncPeriodInHours, " +
                "productionApkVersion: $productionApkVersion]"

    /**
     * Resets only the in-memory login timestamps and flags and leaves every preference-backed
     * setting untouched. After it runs, loginStart is 0, so isFarFromLastLogin() is true and
     * fromMap may overwrite the account credentials again.
     */
    fun clear() {
        accountLoginStart = 0
        loginStart = 0
        settingsLoginStart = 0
        usersLoginStart = 0
        serviceLoginStart = 0
        isServiceLogin = false
        isUsersLogin = false
        isSettingsLogin = false
        isAccountLogin = false
    }
}
