/*
 * Builds the Retrofit service for the tablet API and turns app data (credentials, device state,
 * employee marks, face descriptors, avatars) into requests, each returned as an RxJava Single. The
 * constructor builds the service once and then registers with EventBus. Each InvalidateDomainEvent
 * rebuilds the service, so later calls use the newly configured domain. Every call except login
 * reads the stored account login and password from ApplicationSettings; when either is missing it
 * returns its own fallback result without making a request. All replies decode through one Gson
 * instance, whose custom deserializer builds AddedItem by hand from the track reply.
 */
package app.calvalix.timebooklogin.infrastructure.api.login

import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.constants.TrackType
import app.calvalix.timebooklogin.core.httplogs.HttpLoggingInterceptor
import app.calvalix.timebooklogin.infrastructure.DeviceInfoManager
import app.calvalix.timebooklogin.infrastructure.api.login.interfaces.IServerApiClient
import app.calvalix.timebooklogin.infrastructure.api.login.interfaces.IServerApiDefenition
import app.calvalix.timebooklogin.infrastructure.api.login.models.AddedItem
import app.calvalix.timebooklogin.infrastructure.api.login.models.EmployeersResponce
import app.calvalix.timebooklogin.infrastructure.api.login.models.GSearchReq
import app.calvalix.timebooklogin.infrastructure.api.login.models.GSearchResp
import app.calvalix.timebooklogin.infrastructure.api.login.models.GpsData
import app.calvalix.timebooklogin.infrastructure.api.login.models.MarkRequest
import app.calvalix.timebooklogin.infrastructure.api.login.models.NaturalPerson
import app.calvalix.timebooklogin.infrastructure.api.login.models.ObjectInfo
import app.calvalix.timebooklogin.infrastructure.api.login.models.Organization
import app.calvalix.timebooklogin.infrastructure.api.login.models.RfidCard
import app.calvalix.timebooklogin.infrastructure.api.login.models.Speciality
import app.calvalix.timebooklogin.infrastructure.api.login.models.StandardPhotoImage
import app.calvalix.timebooklogin.infrastructure.api.login.models.SyncResp
import app.calvalix.timebooklogin.infrastructure.api.login.models.UserAvatarRequest
import app.calvalix.timebooklogin.infrastructure.events.InvalidateDomainEvent
import app.calvalix.timebooklogin.infrastructure.utils.LocationManager
import app.calvalix.timebooklogin.infrastructure.utils.Utils
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.model.UserLoginMark
import app.calvalix.timebooklogin.repositories.interfaces.IMarkPhotoRepository
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import zerobranch.androidremotedebugger.logging.NetLoggingInterceptor

private const val HTTP_LOG_TAG = "HTTP_LOG"

@Suppress("BooleanMethodIsAlwaysInverted")
class ServerApiClient(
    private val mMarkPhotoRepository: IMarkPhotoRepository,
    private val mDeviceInfoManager: DeviceInfoManager,
    private val mLocationManager: LocationManager
) : IServerApiClient {
    /**
     * lateinit: invalidateApiClient must assign it before any request method runs, which the init
     * block guarantees. It is reassigned on each domain change.
     */
    private lateinit var mService: IServerApiDefenition
    /**
     * Only Expose-annotated fields are read or written, so AddedItem.tempUser never reaches JSON.
     * AddedItem itself is decoded by RetrofitUserDeserializer instead of by field reflection.
     */
    private val mGson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(AddedItem::class.java, RetrofitUserDeserializer()).create()

    /**
     * Order matters: the service is built before registering, so mService is set before any event
     * can trigger a rebuild and before callers use the client.
     */
    init {
        invalidateApiClient()

        EventBus.getDefault().register(this)
    }

    /**
     * ASYNC mode runs this on an EventBus background thread rather than the poster's thread, so
     * the rebuild does not block whoever posted the event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    @Suppress("UnusedPrivateMember")
    fun onInvalidateDomainEvent(invalidateDomainEvent: InvalidateDomainEvent) {
        invalidateApiClient()
    }

    /**
     * Rebuilds the OkHttp client and Retrofit service from the current settings. Singles created
     * before a rebuild stay bound to the old service, because only the mService reference is
     * replaced.
     */
    @Suppress("LongMethod", "TooGenericExceptionCaught", "SwallowedException")
    private fun invalidateApiClient() {
        // A null or empty domainName falls back to the built-in URL. Retrofit rejects a base URL
        // whose path does not end in a slash, so a configured domain such as host/idealApi without
        // the trailing slash makes build throw IllegalArgumentException.
        val serviceUrl = if (ApplicationSettings.domainName.isNullOrEmpty()) SERVICE_URL else ApplicationSettings.domainName

        val logging = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                Log.d("OkHttp", message)
            }
        })

        // Every request and response passes through this interceptor at BODY level and is written
        // to logcat under the OkHttp tag. The filter list holds URL fragments, and two of them
        // (tablet-api/sync, tablet-api/track) match endpoints this client calls.
        logging.level(HttpLoggingInterceptor.Level.BODY)
        logging.filterBodyOfContainingUrl = listOf("idealApi/tablet-employees", "idealApi/tablet-report", "tablet-api/sync", "tablet-api/track")

        val httpClientBuilder = OkHttpClient.Builder()

        // Application interceptors run in the order they are added, so NetLoggingInterceptor sees
        // each request before the local logger. Connect, read and write each get their own
        // 180-second limit, and retryOnConnectionFailure lets OkHttp retry after some connection
        // failures.
        httpClientBuilder
            .addInterceptor(NetLoggingInterceptor())
            .addInterceptor(logging)
            .retryOnConnectionFailure(true)
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)

        val okHttpClient = httpClientBuilder
            .build()

        // The RxJava2 adapter lets IServerApiDefenition return Single. A call runs only when
        // subscribed, and disposing the Single cancels the HTTP call.
        val retrofit = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(mGson))
            .client(okHttpClient)
            .baseUrl(serviceUrl)
            .build()

        mService = retrofit.create(IServerApiDefenition::class.java)
    }

    /**
     * Posts a full sync with the given credentials instead of the stored account ones.
     */
    @Suppress("MoveVariableDeclarationIntoWhen")
    override fun login(
        login: String,
        password: String
    ): Single<Response<SyncResp>> {
        // Empty credentials do not hit the network. RxJava 2 can't emit a null Response, so callers
        // get an error instead.
        if (login.isEmpty() || password.isEmpty()) return Single.error(IllegalStateException("No credentials"))

        // May be null when no location is known; then gpsData stays null and geo_data is omitted.
        val lastGpsInfo = mLocationManager.lastLocation

        val gpsInfoData = GpsDataInfo().apply {
            latitude = lastGpsInfo?.latitude?.toFloat() ?: 0f
            longitude = lastGpsInfo?.longitude?.toFloat() ?: 0f
            // hdop carries the accuracy value when one is reported, else 0. The 0 defaults for
            // latitude and longitude never reach the request, since the object is attached only
            // for a non-null location.
            hdop = if (lastGpsInfo?.hasAccuracy() == true) lastGpsInfo.accuracy else 0f
        }

        val deviceInfo = DeviceInfoRequest().apply {
            // login always asks for a full sync with no page or syncIdent.
            syncType = "full"

            if (lastGpsInfo != null) {
                gpsData = gpsInfoData
            }

            batteryLevel = mDeviceInfoManager.getBattaryLevel().toDouble()
            isCharging = mDeviceInfoManager.isCharging()
            model = mDeviceInfoManager.getHardwareInfo()
            // Example: a device reporting release 13 sends 'ANDROID 13'.
            osName = "ANDROID " + Build.VERSION.RELEASE
            serialNumber = mDeviceInfoManager.getAndroidId()
            appVersion = "115"
        }

        // Dividing by 1000 gives seconds; example: 1_700_000_000_500 becomes 1_700_000_000. A
        // stored value below 1000 gives 0, which leaves prevSyncTime null so the key is omitted.
        if ((ApplicationSettings.lastSuccessDataBaseSyncTime / 1000).toInt() != 0) {
            deviceInfo.prevSyncTime = (ApplicationSettings.lastSuccessDataBaseSyncTime / 1000).toInt()
        }

        // Credentials travel as the X-Tablet-Key and X-Tablet-Secret headers. Because the result
        // is wrapped in Response, an HTTP error arrives as a value with isSuccessful false rather
        // than as an Rx error.
        return mService.sync(login, password, deviceInfo)
    }

    /**
     * Posts one employee mark and decodes the reply as AddedItem through RetrofitUserDeserializer,
     * so callers can read server errors or build a User from the returned attributes.
     */
    override fun sendUserMarkWithResponse(mark: UserLoginMark, withTimeout: Boolean): Single<Response<AddedItem>> {
        val accountLogin = ApplicationSettings.calvalixAccountLogin
        val accountPassword = ApplicationSettings.calvalixAccountPassword

        // Missing stored account credentials emit an error without making a request.
        if (accountLogin.isNullOrEmpty() || accountPassword.isNullOrEmpty()) return Single.error(IllegalStateException("No credentials"))

        // A missing photo becomes an empty string, which the check below turns into an absent
        // photo key rather than an empty one.
        val photo = mMarkPhotoRepository.getMarkPhotoInBase64(mark) ?: ""

        // Coordinates are sent only when both are nonzero; example: latitude 55.7 with longitude 0
        // sends no geo data. Elevation alone never creates GpsData.
        val gpsData = if (mark.latitude != 0f && mark.longitude != 0f) {
            GpsData().apply {
                elevation = mark.elevation
                latitude = mark.latitude
                longitude = mark.longitude
            }
        } else {
            null
        }

        val markRequest = MarkRequest().apply {
            datetime = mark.time
            // Any trackType other than TrackType.IN is sent as out.
            direction = if (mark.trackType == TrackType.IN) "in" else "out"
            employeeUuid = mark.userUid

            if (photo.isNotEmpty()) {
                this.photo = photo
            }

            this.gpsData = gpsData
        }

        // This Rx timeout is separate from OkHttp's 180-second limits. After sendMarkTimeoutSec
        // seconds the Single fails with TimeoutException, and disposing the upstream cancels the
        // call. Without the flag only the OkHttp limits apply.
        return if (withTimeout) {
            mService
                .trackWithResponse(accountLogin, accountPassword, markRequest).timeout(ApplicationSettings.sendMarkTimeoutSec.toLong(), TimeUnit.SECONDS)
        } else {
            mService
                .trackWithResponse(accountLogin, accountPassword, markRequest)
        }
    }

    /**
     * Builds the same body as sendUserMarkWithResponse, but discards the reply body, leaving only
     * status and headers, and applies no Rx timeout.
     */
    override fun sendUserMark(mark: UserLoginMark): Single<Response<Void>> {
        val accountLogin = ApplicationSettings.calvalixAccountLogin
        val accountPassword = ApplicationSettings.calvalixAccountPassword

        if (accountLogin.isNullOrEmpty() || accountPassword.isNullOrEmpty()) return Single.error(IllegalStateException("No credentials"))

        val photo = mMarkPhotoRepository.getMarkPhotoInBase64(mark) ?: ""

        val gpsData = if (mark.latitude != 0f && mark.longitude != 0f) {
            GpsData().apply {
                elevation = mark.elevation
                latitude = mark.latitude
                longitude = mark.longitude
            }
        } else {
            null
        }

        val markRequest = MarkRequest().apply {
            datetime = mark.time
            direction = if (mark.trackType == TrackType.IN) "in" else "out"
            employeeUuid = mark.userUid

            if (photo.isNotEmpty()) {
                this.photo = photo
            }

            this.gpsData = gpsData
        }

        return mService.track(accountLogin, accountPassword, markRequest)
    }

    /**
     * Posts device state to tablet-api/sync with the stored account credentials. page and
     * syncIdent are sent only when non-null, while syncType is always set.
     */
    @Suppress("MoveVariableDeclarationIntoWhen")
    override fun sendDataAndMakeSync(page: Int?, syncIdent: String?, syncType: String): Single<Response<SyncResp>> {
        val accountLogin = ApplicationSettings.calvalixAccountLogin
        val accountPassword = ApplicationSettings.calvalixAccountPassword

        if (accountLogin.isNullOrEmpty() || accountPassword.isNullOrEmpty()) return Single.error(IllegalStateException("No credentials"))

        val lastGpsInfo = mLocationManager.lastLocation

        val gpsInfoData = GpsDataInfo().apply {
            latitude = lastGpsInfo?.latitude?.toFloat() ?: 0f
            longitude = lastGpsInfo?.longitude?.toFloat() ?: 0f
            hdop = if (lastGpsInfo?.hasAccuracy() == true) lastGpsInfo.accuracy else 0f
        }

        val deviceInfo = DeviceInfoRequest().apply {
            if (page != null) {
                this.page = page
            }

            if (syncIdent != null) {
                this.syncIdent = syncIdent
            }

            this.syncType = syncType

            if (lastGpsInfo != null) {
                gpsData = gpsInfoData
            }

            batteryLevel = mDeviceInfoManager.getBattaryLevel().toDouble()
            isCharging = mDeviceInfoManager.isCharging()
            model = mDeviceInfoManager.getHardwareInfo()
            osName = "ANDROID " + Build.VERSION.RELEASE
            serialNumber = mDeviceInfoManager.getAndroidId()
            appVersion = "115"
        }

        if ((ApplicationSettings.lastSuccessDataBaseSyncTime / 1000).toInt() != 0) {
            deviceInfo.prevSyncTime = (ApplicationSettings.lastSuccessDataBaseSyncTime / 1000).toInt()
        }

        return mService.sync(accountLogin, accountPassword, deviceInfo)
    }

    /**
     * Sends face descriptor vectors for a server-side search. Missing credentials give an empty
     * list, which looks the same as a search with no matches. Because the result is the body
     * rather than a Response, a non-2xx reply surfaces as an Rx HttpException.
     */
    override fun getUsersGlobal(descs: List<FloatArray>): Single<List<GSearchResp>> {
        val accountLogin = ApplicationSettings.calvalixAccountLogin
        val accountPassword = ApplicationSettings.calvalixAccountPassword

        if (accountLogin.isNullOrEmpty() || accountPassword.isNullOrEmpty()) return Single.just(emptyList())

        return mService.getGlobalUsers(accountLogin, accountPassword, GSearchReq(descs))
    }

    /**
     * Resolves to true only for a 2xx reply. Missing credentials, a null or empty base64 encoding
     * and non-2xx replies all give false.
     */
    @Suppress("TooGenericExceptionCaught")
    override fun sendUserAvatar(employeeId: String, bitmap: Bitmap): Single<Boolean> {
        val accountLogin = ApplicationSettings.calvalixAccountLogin
        val accountPassword = ApplicationSettings.calvalixAccountPassword

        if (accountLogin.isNullOrEmpty() || accountPassword.isNullOrEmpty()) return Single.just(false)

        val photo = Utils.base64(bitmap) ?: return Single.just(false)

        if (photo.isEmpty()) return Single.just(false)

        // The catch covers only building the Single. Failures during the request, such as network
        // errors, arrive later through the Single's error channel and are not turned into false
        // here.
        return try {
            mService.sendUserAvatar(accountLogin, accountPassword, UserAvatarRequest(employeeId, photo)).map { responce ->
                responce.isSuccessful
            }
        } catch (ex: Exception) {
            log.e("SEND_AVATAR", ex)

            Single.just(false)
        }
    }

    companion object {
        private const val SERVICE_URL = "https://service.example/idealApi/"
        /**
         * Applied separately to connect, read and write, so one request can take longer than 180
         * seconds in total.
         */
        private const val TIMEOUT_SECONDS = 180L
    }

    /**
     * Builds AddedItem by hand so that a malformed or partial reply never fails decoding: each
     * stage catches its own exceptions and returns what has been filled so far. The JSON names
     * used here, not the SerializedName annotations, decide what is read, and ttl is never read,
     * so it stays null.
     */
    @Suppress("NestedBlockDepth")
    class RetrofitUserDeserializer : JsonDeserializer<AddedItem> {

        @Suppress("SwallowedException")
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): AddedItem {
            // Returned on every path, possibly empty. A root that is not a JSON object returns it
            // with all fields null.
            val response = AddedItem()

            // --- 1) Корень: asJsonObject берём через try ---
            val jsonObject = try { json?.asJsonObject } catch (e: Exception) { return response }

            try {
                // asString throws on arrays, objects and explicit JSON nulls, so one such value
                // ends decoding here with errors and data still null. An absent key just gives
                // null.
                response.key = jsonObject?.get("key")?.asString
                response.type = jsonObject?.get("type")?.asString
                response.message = jsonObject?.get("message")?.asString
            } catch (e: Exception) {
                return response
            }

            // --- 2) errors: объект (поле -> [строки]) ---
            try {
                val errorsEl = jsonObject?.get("errors")
                // Errors given as an array or a primitive are ignored and leave errors null. The
                // accepted shape is, for example, {'employee_uuid': ['This employee is fired']}.
                if (errorsEl != null && errorsEl.isJsonObject) {
                    // формат object (field -> [strings])
                    if (context != null) {
                        val type = object : TypeToken<Map<String, List<String>>>() {}.type
                        // Decodes through the client's Gson context; if that throws, the manual
                        // parse below runs instead.
                        response.errors = context.deserialize(errorsEl, type)
                    }
                }
            } catch (e: Exception) {
                // если что-то пошло не так — безопасно попробуем формат object в "errors"
                try {
                    val errorsEl = jsonObject?.get("errors")
                    if (errorsEl != null && errorsEl.isJsonObject) {
                        val jo = errorsEl.asJsonObject
                        val map = mutableMapOf<String, List<String>>()
                        for ((field, value) in jo.entrySet()) {
                            // Only string elements survive; example: ['a', 1, null] becomes ['a'].
                            // A value that is not an array maps its field to an empty list.
                            val list = if (value.isJsonArray) {
                                value.asJsonArray.mapNotNull { el ->
                                    if (el != null && el.isJsonPrimitive && el.asJsonPrimitive.isString) el.asString else null
                                }
                            } else emptyList()
                            map[field] = list
                        }
                        response.errors = map
                    }
                } catch (_: Exception) { /* ignore */ }
            }

            // --- 3) data/attributes (валидируем наличие объектов) ---
            try {
                // data is attached before any attribute is read, so once this stage runs
                // response.data is non-null, even for an error reply without attributes.
                val data = EmployeersResponce()
                response.data = data
                // attributes is read from the root. If it is present but not an object,
                // asJsonObject throws and the outer catch returns with data empty.
                val attributes = jsonObject?.get("attributes")?.asJsonObject
                data.userUuid = attributes?.get("uuid")?.asString

                // natural_person
                try {
                    // There is no has() check here, so naturalPerson is set even when
                    // natural_person is absent, with a null fullName. A present value that is not
                    // an object throws before the assignment and leaves naturalPerson null.
                    val naturalPersonElem = attributes?.get("natural_person")?.asJsonObject
                    val naturalPerson = NaturalPerson()
                    naturalPerson.fullName = naturalPersonElem?.get("full_name")?.asString
                    data.naturalPerson = naturalPerson
                } catch (_: Exception) { /* missing or wrong type - skip */ }

                // standard_photo_image
                try {
                    // The remaining fields are attached only when their key is present. Each sits
                    // in its own try, so one malformed field does not drop the others.
                    if (attributes?.has("standard_photo_image") == true) {
                        val spi = attributes.get("standard_photo_image")?.asJsonObject
                        val photo = StandardPhotoImage()
                        photo.uri = spi?.get("uri")?.asString
                        data.standardPhotoImage = photo
                    }
                } catch (_: Exception) { /* skip */ }

                // rfid_card
                try {
                    if (attributes?.has("rfid_card") == true) {
                        val rfidElem = attributes.get("rfid_card")?.asJsonObject
                        val rfidCard = RfidCard()
                        rfidCard.cardNumber = rfidElem?.get("card_number")?.asString
                        data.rfidCard = rfidCard
                    }
                } catch (_: Exception) {  }

                // personnel_number (tab)
                try {
                    if (attributes?.has("personnel_number") == true) {
                        data.tabNumber = attributes.get("personnel_number")?.asString
                    }
                } catch (_: Exception) { }

                // organization
                try {
                    if (attributes?.has("organization") == true) {
                        val orgElem = attributes.get("organization")?.asJsonObject
                        val org = Organization()
                        org.name = orgElem?.get("name")?.asString
                        data.organization = org
                    }
                } catch (_: Exception) { }

                // speciality
                try {
                    if (attributes?.has("speciality") == true) {
                        val specElem = attributes.get("speciality")?.asJsonObject
                        val spec = Speciality()
                        spec.name = specElem?.get("name")?.asString
                        data.speciality = spec
                    }
                } catch (_: Exception) { }

                // object
                try {
                    if (attributes?.has("object") == true) {
                        val objElem = attributes.get("object")?.asJsonObject
                        val obj = ObjectInfo()
                        obj.fullAddress = objElem?.get("full_address")?.asString
                        data.objectInfo = obj
                    }
                } catch (_: Exception) { }

            } catch (e: Exception) {
                return response
            }

            return response
        }
    }
}
