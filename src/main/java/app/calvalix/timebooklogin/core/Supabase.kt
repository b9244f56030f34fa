package app.calvalix.timebooklogin.core

/*
 * Remote device management over the Supabase REST API (PostgREST tables and Storage). Base URL:
 * ApplicationSettings.supabaseUrl (setting SUPABASE_URL, default "https://supabase.example/"); the
 * paths below are appended to it. No auth headers are sent. Request and response bodies are JSON
 * (UTF-8) unless said otherwise; a non-2xx status is a failure.
 *
 * GET   {base}rest/v1/devices?device_id=eq.<id>&select=*
 *         -> 200, JSON array of device rows: [] when the device is unknown, else [row]
 * PATCH {base}rest/v1/devices?device_id=eq.<id>      header "Prefer: return=representation"
 *         body: a device row (only the fields sent are changed)
 *         -> 200, JSON array of the updated rows ([] when there is no such row)
 * POST  {base}rest/v1/devices                         body: a device row (a new one) -> 201
 * POST  {base}rest/v1/problems
 *         body: {"device_id": String, "name": String, "apk_version": Int, "problem": String,
 *                "image": String (base64 JPEG/PNG, may be ""), "logs": String, "created_at": String}
 *         -> 201
 * POST  {base}storage/v1/object/logs/<file name>      header "x-upsert: true",
 *         body: the log file's bytes (Content-Type text/html) -> 200 (replaces an object of that name)
 * GET   {base}storage/v1/object/apk/latest.apk        -> 200, body: the newest APK's bytes; 404 if none
 *
 * Device row (as core/DeviceInfo; the server adds "id" and "created_at"):
 *   {"device_id": String, "name": String ("<manufacturer> <model>"), "info": String (hardware info),
 *    "apk_version": Int, "last_active": "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (UTC),
 *    "settings": {ApplicationSettings.toMap(): "KEY": Int | Double | Boolean | String, ...},
 *    "device_data": {"reports": Int, "failed_reports": Int, "problems": Int, "time_source": String,
 *                    "time": Long ms, "device_time": Long ms, "last_success_sync": Long ms,
 *                    "syncing": Boolean, "sending_marks": Boolean, "employees": Int,
 *                    "unsent_marks": Int, "battery": Float, "charging": Boolean, "api": String,
 *                    "ram_total_mb": Long, "ram_free_mb": Long, "free_internal": String,
 *                    "network": String}}
 *   "settings" is left out while no account is stored; sendPrefs sends only device_id, name,
 *   apk_version, last_active and settings.
 *
 * Settings edited on the server are the keys whose value differs from what this device pushed
 * last; sync applies those through ApplicationSettings.fromMap, then pushes the whole row.
 */

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.BuildConfig
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.Database
import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager
import app.calvalix.timebooklogin.infrastructure.DeviceInfoManager
import app.calvalix.timebooklogin.log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * All network work started by sync and sendPrefs runs one job at a time under netLock.
 * sendProblem, uploadLogToSupabase and downloadLastApk call the server directly and do not take
 * that lock.
 */
object Supabase {
    private const val TAG = "Supabase"
    private const val APK_NAME = "latest.apk"
    private const val DAY_MS = 24 * 60 * 60 * 1000L
    private const val KEY_DEVICE_ID = "SUPABASE_DEVICE_ID"
    private const val KEY_LAST_SETTINGS = "SUPABASE_LAST_SETTINGS"
    private const val KEY_REPORTS = "SUPABASE_REPORTS"
    private const val KEY_FAILED_REPORTS = "SUPABASE_FAILED_REPORTS"
    private const val KEY_PROBLEMS = "SUPABASE_PROBLEMS"

    private val JSON = MediaType.get("application/json; charset=utf-8")
    private val gson = Gson()
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }
    /**
     * Held for a whole background job, so the GET, PATCH and POST of one sync never interleave
     * with a push from sendPrefs.
     */
    private val netLock = Any()
    private val counterLock = Any()
    private var databaseUpdateManager: IDatabaseUpdateManager? = null

    /** On while an account is signed in; sync does nothing while it is off. */
    @Volatile
    private var started = false

    fun init(manager: IDatabaseUpdateManager) {
        databaseUpdateManager = manager
    }

    /** Starts the syncs once an account is stored; does nothing if already started. */
    fun start() {
        // The `!started` check makes repeated calls harmless. Without a stored account login,
        // nothing starts.
        if (!started && ApplicationSettings.calvalixAccountLogin.isNotEmpty()) forceStart()
    }

    /** Starts the syncs and syncs at once (right after a sign-in). */
    fun forceStart() {
        started = true
        sync()
    }

    fun logout() {
        started = false
    }

    /** Pulls the settings edited on the server and pushes this device's row, in the background. */
    fun sync() {
        if (!started) return
        background { syncNow() }
    }

    /** Pushes the current settings to this device's row, in the background. */
    fun sendPrefs() {
        // Nothing is pushed while toMap is empty. Unlike sync, this does not check started.
        if (ApplicationSettings.toMap().isEmpty()) return
        background { pushRow(deviceRow(false)) }
    }

    /**
     * An empty stored id counts as none, so myDeviceId will generate and store a new one.
     */
    fun myDeviceIdIfHave(): String? = Prefs.getString(KEY_DEVICE_ID, null)?.takeIf { it.isNotEmpty() }

    /**
     * The id is generated once and then always read back from Prefs.
     */
    fun myDeviceId(): String =
        myDeviceIdIfHave() ?: DeviceIdProvider.getDeviceId().also { Prefs.putString(KEY_DEVICE_ID, it) }

    // Daily counters: zeroed once a day has passed since LAST_COUNTERS_RESET_TIME.
    fun resetReports() {
        val now = TimeProvider.getUnixTimestampFull()
        // The window is 24 hours from the last reset, not a calendar day. For example, with the
        // last reset at 1,000,000 ms, the counters stay until now reaches 87,400,000 ms.
        if (now - ApplicationSettings.lastCountersResetTime < DAY_MS) return
        synchronized(counterLock) {
            Prefs.putInt(KEY_REPORTS, 0)
            Prefs.putInt(KEY_FAILED_REPORTS, 0)
            Prefs.putInt(KEY_PROBLEMS, 0)
            ApplicationSettings.lastCountersResetTime = now
        }
    }

    fun incReports() = inc(KEY_REPORTS)

    fun incFailedReports() = inc(KEY_FAILED_REPORTS)

    /**
     * With sendProblemsPerDay = 3, sending is allowed while the counter is 0, 1 or 2.
     */
    fun canSendProblem(): Boolean = Prefs.getInt(KEY_PROBLEMS, 0) < ApplicationSettings.sendProblemsPerDay

    /** Blocking: call off the main thread. Counts toward today's problem limit even if it fails. */
    fun sendProblem(problem: String, image: String, logs: String) {
        // The counter goes up before the request, so a failed send still uses up today's quota.
        inc(KEY_PROBLEMS)
        try {
            val body = mapOf(
                "device_id" to myDeviceId(),
                "name" to deviceName(),
                "apk_version" to BuildConfig.VERSION_CODE,
                "problem" to problem,
                "image" to image,
                "logs" to logs,
                "created_at" to isoNow()
            )
            call(Request.Builder().url(url("rest/v1/problems").build()).post(json(body)).build())
            // The identification log is cleared only after the server accepted the problem. A
            // failure keeps it for the next try.
            ShortLogs.clearIdentificationLog()
        } catch (e: Exception) {
            log.e(TAG, e)
        }
    }

    /** Blocking: uploads a file (the log) to storage as logs/<name>; success holds that path. */
    fun uploadLogToSupabase(context: Context, file: Uri, name: String): Result<String> = try {
        // A null stream makes `!!` throw, which is returned below as a failure.
        val bytes = context.contentResolver.openInputStream(file)!!.use { it.readBytes() }
        // addPathSegment encodes the name as a single segment, so a "/" in it is escaped and does
        // not create a sub-path.
        val url = url("storage/v1/object/logs").addPathSegment(name).build()
        val body = RequestBody.create(MediaType.get("text/html; charset=utf-8"), bytes)
        // Without x-upsert, uploading a name that already exists would fail instead of replacing
        // it.
        call(Request.Builder().url(url).header("x-upsert", "true").post(body).build())
        Result.success("logs/$name")
    } catch (e: Exception) {
        log.e(TAG, e)
        Result.failure(e)
    }

    /**
     * Blocking: downloads the newest APK into Downloads and marks it as the local update.
     * Returns the file name, or "" on failure.
     */
    @Suppress("DEPRECATION")
    fun downloadLastApk(): String = try {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        dir.mkdirs()
        val file = File(dir, APK_NAME)
        val request = Request.Builder().url(url("storage/v1/object/apk").addPathSegment(APK_NAME).build()).build()
        // This bypasses call() so the APK streams straight to the file instead of being held as a
        // String.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} ${request.url()}")
            file.outputStream().use { out -> response.body()!!.byteStream().copyTo(out) }
        }
        // productionApkVersion changes only if the archive parses. The file is still marked as the
        // local update either way.
        ApplicationMain.applicationContext()?.packageManager
            ?.getPackageArchiveInfo(file.absolutePath, 0)
            ?.let { ApplicationSettings.productionApkVersion = it.versionCode }
        ApplicationSettings.pathToLocalUpdateFile = file.absolutePath
        ApplicationSettings.localUpdateAvailable = true
        file.name
    } catch (e: Exception) {
        log.e(TAG, e)
        ""
    }

    /**
     * The read and the write happen under one lock, so two increments at once cannot lose a count.
     */
    private fun inc(key: String) = synchronized(counterLock) { Prefs.putInt(key, Prefs.getInt(key, 0) + 1) }

    private fun background(work: () -> Unit) {
        // Failures are only logged, and the job is simply lost until the next sync or sendPrefs.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                synchronized(netLock) { work() }
            } catch (e: Exception) {
                log.e(TAG, e)
            }
        }
    }

    private fun syncNow() {
        val request = Request.Builder().url(devicesUrl().addQueryParameter("select", "*").build()).get().build()
        // An unknown device gives [], so there are no settings to apply and the row is only
        // pushed.
        val rows = JsonParser.parseString(call(request)).asJsonArray
        val settings = rows.firstOrNull()?.asJsonObject?.get("settings")
        if (settings != null && settings.isJsonObject) applyServerSettings(settings.asJsonObject)
        // The push comes after applying, so the row carries the merged settings, and those become
        // the new baseline.
        pushRow(deviceRow(true))
    }

    /** Applies the keys whose server value is not the one this device pushed last. */
    private fun applyServerSettings(server: JsonObject) {
        // With no baseline, as on the first sync, every primitive key on the server counts as
        // edited.
        val last = Prefs.getString(KEY_LAST_SETTINGS, null)?.let { JsonParser.parseString(it).asJsonObject }
        val local = ApplicationSettings.toMap()
        val changed = LinkedHashMap<String, Any?>()
        for ((key, value) in server.entrySet()) {
            // Values are compared as JSON elements. If last holds {"A":1}, a server 1 is skipped
            // and a server 2 is applied.
            if (last != null && last.get(key) == value) continue
            // Nested objects and arrays are never applied.
            if (value.isJsonNull || value.isJsonPrimitive) changed[key] = plain(value, local[key])
        }
        if (changed.isEmpty()) return
        log.d(TAG, "settings from server: ${changed.keys}")
        ApplicationSettings.fromMap(changed)
    }

    /** JSON value to the Kotlin type fromMap checks for: Int, Double (as the local value is), Boolean, String. */
    private fun plain(value: JsonElement, localValue: Any?): Any? {
        if (value.isJsonNull) return null
        val p = value.asJsonPrimitive
        return when {
            p.isBoolean -> p.asBoolean
            p.isNumber -> {
                val d = p.asDouble
                // 5.0 becomes Int 5; 5.5 stays a Double; 3e10 is beyond the Int range and stays a
                // Double. If the local value is a Double, 5.0 stays 5.0.
                if (localValue is Double || d != Math.floor(d) || d > Int.MAX_VALUE || d < Int.MIN_VALUE) d else d.toInt()
            }
            else -> p.asString
        }
    }

    /** PATCH of the existing row; POST when the server has none. */
    private fun pushRow(row: Map<String, Any>) {
        val body = json(row)
        val patch = Request.Builder().url(devicesUrl().build()).patch(body)
            .header("Prefer", "return=representation").build()
        // With return=representation, PATCH lists the rows it changed. An empty list means no row
        // exists, so the same body is POSTed to create one.
        if (JsonParser.parseString(call(patch)).asJsonArray.size() == 0) {
            call(Request.Builder().url(url("rest/v1/devices").build()).post(body).build())
        }
        // The baseline is saved only after the push succeeded, because call throws first. A row
        // without settings keeps the old baseline.
        row["settings"]?.let { Prefs.putString(KEY_LAST_SETTINGS, gson.toJson(it)) }
    }

    private fun deviceRow(withData: Boolean): Map<String, Any> {
        val context = ApplicationMain.applicationContext()
        return DeviceInfo(
            name = deviceName(),
            info = if (withData && context != null) DeviceInfoManager(context).getHardwareInfo() else null,
            device_id = myDeviceId(),
            apk_version = BuildConfig.VERSION_CODE,
            last_active = isoNow(),
            settings = ApplicationSettings.toMap().takeIf { it.isNotEmpty() },
            device_data = if (withData) deviceData(context) else null
        ).toMap()
    }

    private fun deviceData(context: Context?): Map<String, Any?> {
        val data = LinkedHashMap<String, Any?>()
        data["reports"] = Prefs.getInt(KEY_REPORTS, 0)
        data["failed_reports"] = Prefs.getInt(KEY_FAILED_REPORTS, 0)
        data["problems"] = Prefs.getInt(KEY_PROBLEMS, 0)
        data["time_source"] = TimeProvider.getCurrentSource().name
        data["time"] = TimeProvider.getUnixTimestampFull()
        data["device_time"] = System.currentTimeMillis()
        data["last_success_sync"] = ApplicationSettings.lastSuccessDataBaseSyncTime
        // syncing and sending_marks are left out until init has given a manager.
        databaseUpdateManager?.let {
            data["syncing"] = it.currenlySyncing
            data["sending_marks"] = it.sendingMarks
        }
        // A database failure drops only employees and unsent_marks; the rest of the data is still
        // sent.
        try {
            data["employees"] = Database.dao().getCount()
            data["unsent_marks"] = Database.dao().getMarks().size
        } catch (e: Exception) {
            log.e(TAG, e)
        }
        // Without a context, none of the hardware fields are sent.
        if (context != null) try {
            val dim = DeviceInfoManager(context)
            data["battery"] = dim.getBattaryLevel()
            data["charging"] = dim.isCharging()
            data["api"] = dim.getApiLevel()
            data["ram_total_mb"] = dim.getRAMOverall()
            data["ram_free_mb"] = dim.getRAMFree()
            data["free_internal"] = dim.getAvailableInternalMemorySize()
            data["network"] = dim.currentNetKind().name
        } catch (e: Exception) {
            log.e(TAG, e)
        }
        return data
    }

    private fun deviceName() = "${Build.MANUFACTURER} ${Build.MODEL}"

    /**
     * A new formatter on each call, because SimpleDateFormat is not thread-safe. It uses the app's
     * clock in UTC: 0 ms gives "1970-01-01T00:00:00.000Z".
     */
    private fun isoNow(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(TimeProvider.getUnixTimestampFull()))

    /**
     * HttpUrl.get throws on a malformed supabaseUrl. Every caller here catches it.
     */
    private fun url(path: String): HttpUrl.Builder =
        HttpUrl.get(ApplicationSettings.supabaseUrl).newBuilder().addPathSegments(path)

    /**
     * PostgREST filter syntax: "eq." followed by the id selects the row whose device_id equals it.
     */
    private fun devicesUrl(): HttpUrl.Builder =
        url("rest/v1/devices").addQueryParameter("device_id", "eq.${myDeviceId()}")

    private fun json(body: Any): RequestBody = RequestBody.create(JSON, gson.toJson(body))

    /** Runs a request; returns the body text, throws on a non-2xx status. */
    private fun call(request: Request): String =
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} ${request.method()} ${request.url()}")
            // A missing body reads as "".
            response.body()?.string() ?: ""
        }
}
