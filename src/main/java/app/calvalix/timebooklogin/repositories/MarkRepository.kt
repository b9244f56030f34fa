/*
 * Keeps attendance marks in the local Database and sends them to the server through
 * IServerApiClient, with photos stored by IMarkPhotoRepository. Marks are built from a time, a
 * user uid, a track type, an optional photo and an optional Location, then either returned
 * (createUserMark) or inserted (addUserMark). trySendMark posts a mark and reports whether a
 * failure may be retried later, or answers from the temp-user store when
 * ApplicationSettings.fastMark is on. Submit, clear and delete run as fire-and-forget coroutines
 * on CommonWorkCoroutineScope, so they have not finished when the call returns, while the getters
 * and inserts run on the caller's thread.
 */
package app.calvalix.timebooklogin.repositories

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.location.Location
import android.os.SystemClock
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.DbHealthLogger
import app.calvalix.timebooklogin.core.Supabase
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.Database
import app.calvalix.timebooklogin.core.interfaces.IUserChecker
import app.calvalix.timebooklogin.infrastructure.api.login.interfaces.IServerApiClient
import app.calvalix.timebooklogin.infrastructure.api.login.models.AddedItem
import app.calvalix.timebooklogin.infrastructure.api.login.models.GSearchResp
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.model.User
import app.calvalix.timebooklogin.model.UserLoginMark
import app.calvalix.timebooklogin.repositories.interfaces.IMarkPhotoRepository
import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.TimeoutException
import kotlin.math.abs
import kotlinx.coroutines.launch
import retrofit2.HttpException

class MarkRepository(
    private val mMarkPhotoRepository: IMarkPhotoRepository,
    private val serverApiClient: IServerApiClient,
    private val userChecker: IUserChecker,
    private val dbHealthLogger: DbHealthLogger
): IMarkRepository {

    /**
     * Blocks until the server answers; any exception is logged and turned into an empty list, so
     * callers cannot tell a failure from a search with no matches.
     */
    override fun getUsersGlobal(frames: List<FloatArray>): List<GSearchResp> {
        return try {
            serverApiClient.getUsersGlobal(frames).blockingGet()
        } catch (ex: Exception) {
            log.e("Global search error", ex)
            emptyList()
        }
    }

    /**
     * The value returned by userChecker is discarded here, and the annotation silences the lint
     * check for that.
     */
    @SuppressLint("CheckResult")
    override fun deleteTempUser(uuid: String) {
        userChecker.deleteTemp(uuid)
    }

    @SuppressLint("CheckResult")
    override fun addTempUser(user: User) {
        userChecker.saveToTempDb(user)
    }

    /**
     * Returns the server body paired with a retry flag. With fastMark on, a uid already in the
     * temp database returns a local AddedItem with retry false and contacts no server.
     */
    override fun trySendMark(userLoginMark: UserLoginMark): Pair<AddedItem?, Boolean> {

        if(ApplicationSettings.fastMark){

            val uuid = userLoginMark.userUid
            if(uuid != null) {

                val detectedPerson =  userChecker.findUsersInTempDataBaseByUuid(uuid)
                if(detectedPerson.isNotEmpty()){
                    val added = AddedItem()
                    added.tempUser = detectedPerson.first().user
                    return Pair<AddedItem?, Boolean>(added, false)
                }
            }
        }

        // When acceptAllEmployees is off, the retry flag is false on every path below.
        val canNoInternet = ApplicationSettings.acceptAllEmployees
        // The second value tells whether the mark may be retried later (server unreachable or 5xx)
        return try {
            // A null response is treated like an unreachable server, so the retry flag follows
            // canNoInternet.
            val response = serverApiClient.sendUserMarkWithResponse(userLoginMark, true).blockingGet()
                ?: return Pair(null, canNoInternet)
            // For example, 503 with canNoInternet true gives true, 404 gives false and 200 gives
            // false.
            val retryable = response.code() in 500..599 && canNoInternet
            // The report counter grows only for 2xx responses, not for responses that merely
            // returned a body.
            if (response.isSuccessful) Supabase.incReports()
            Pair(response.body(), retryable)
        } catch (t: Throwable) {
            log.e("trySendMark", t)
            Pair(null, isNoResponseOr5xx(t) && canNoInternet)
        }
    }

    /**
     * Walks the cause chain and lets the first HttpException, IOException or TimeoutException
     * decide. A wrapper around a SocketTimeoutException gives true, because that is an
     * IOException. An HttpException with code 404 gives false even if a deeper cause is an
     * IOException.
     */
    private fun isNoResponseOr5xx(t: Throwable): Boolean {
        var cur: Throwable? = t
        while (cur != null) {
            when (cur) {
                is HttpException -> return cur.code() in 500..599
                is IOException,
                is TimeoutException -> return true
            }
            cur = cur.cause
        }
        return false
    }

    override fun deleteUserMark(markId: Long) {
        CommonWorkCoroutineScope.instance().launch {

            val userLoginMark = Database.dao().getMarkById(markId)
            Database.dao().delete(userLoginMark)
        }
    }

    override fun clearTable() {
        CommonWorkCoroutineScope.instance().launch {
            Database.dao().clearMarksTable()
        }
    }

    /**
     * A mark id with no row ends the coroutine without writing anything.
     */
    override fun submitUserMark(markId: Long){
        CommonWorkCoroutineScope.instance().launch {
            val userLoginMark = Database.dao().getMarkById(markId)?.apply {
                submitted = true
            } ?: return@launch

            Database.dao().updateMark(userLoginMark)
        }
    }

    /**
     * Builds the mark without storing it. A photo that fails to save makes the whole call return
     * null. No photo gives an empty path.
     */
    override fun createUserMark(time: Long, userUid: String, trackType: Int, photo: Bitmap?, location: Location?): UserLoginMark? {
            val photoPath = photo?.let {
                mMarkPhotoRepository.saveMarkPhoto(userUid, time, it) ?: return null
            } ?: ""

            return  location?.let {
                // Altitude is kept only when the location reports one and its absolute value is
                // below 10000. A reading of 12000 or -15000 is stored as 0, and a missing location
                // stores 0 for latitude, longitude and altitude.
                var altitude = 0f
                if(it.hasAltitude()) {
                    if (abs(it.altitude) < 10000.0)
                        altitude = it.altitude.toFloat()
                }

                UserLoginMark(
                    time,
                    userUid,
                    trackType,
                    photoPath,
                    it.latitude.toFloat(),
                    it.longitude.toFloat(),
                    altitude
                )
            } ?: UserLoginMark(
                time,
                userUid,
                trackType,
                photoPath,
                0f,
                0f,
                0f
            )
    }

    /**
     * Same construction as createUserMark, but the mark is inserted and the DAO result of addMark
     * is returned. A failed photo save returns null before any insert.
     */
    override fun addUserMark(time: Long, userUid: String, trackType: Int, photo: Bitmap?, location: Location?): Long? {

            val photoPath = photo?.let {
                mMarkPhotoRepository.saveMarkPhoto(userUid, time, it) ?: return null
            } ?: ""

            return Database.dao().addMark(
                    location?.let {
                        var altitude = 0f
                        if(it.hasAltitude()) {
                            if (abs(it.altitude) < 10000.0)
                                altitude = it.altitude.toFloat()
                        }

                        UserLoginMark(
                            time,
                            userUid,
                            trackType,
                            photoPath,
                            it.latitude.toFloat(),
                            it.longitude.toFloat(),
                            altitude
                        )
                    } ?: UserLoginMark(
                        time,
                        userUid,
                        trackType,
                        photoPath,
                        0f,
                        0f,
                        0f
                    )
                )
        }

    override fun addUserMark(time: Long, userUid: String, trackType: Int, photo: ByteArray, photoWidth: Int, photoHeight: Int, location: Location?): Long? {

            // photo must hold at least photoWidth * photoHeight * 4 bytes for ARGB_8888 or
            // copyPixelsFromBuffer throws.
            val bmp = Bitmap.createBitmap(photoWidth, photoHeight, Bitmap.Config.ARGB_8888)
            // wrap starts at position 0, so pixels are copied from the first byte of photo.
            val buffer = ByteBuffer.wrap(photo)
            bmp.copyPixelsFromBuffer(buffer)
            // This variant always has a bitmap, so the stored path is never the empty default.
            val photoPath = mMarkPhotoRepository.saveMarkPhoto(userUid, time, bmp) ?: return null

            return Database.dao().addMark(
                    location?.let {
                        var altitude = 0f
                        if(it.hasAltitude()) {
                            if (abs(it.altitude) < 10000.0)
                                altitude = it.altitude.toFloat()
                        }

                        UserLoginMark(
                            time,
                            userUid,
                            trackType,
                            photoPath,
                            it.latitude.toFloat(),
                            it.longitude.toFloat(),
                            altitude
                        )
                    } ?: UserLoginMark(
                        time,
                        userUid,
                        trackType,
                        photoPath,
                        0f,
                        0f,
                        0f
                    )
                )
        }

    /**
     * Deletes by entity and, if that reports 0 rows, tries again by id. Each step is logged with
     * its elapsed time measured from t0.
     */
    override fun deleteUserMark(userLoginMark: UserLoginMark) {
        CommonWorkCoroutineScope.instance().launch {

            val t0 = SystemClock.uptimeMillis()
            try {
                val deleted = Database.dao().delete(userLoginMark)
                dbHealthLogger.info("DELETE marks id=${userLoginMark.id} deleted=${deleted}", t0)
                if(deleted == 0) {
                    dbHealthLogger.info("DELETE anomaly rows=${deleted} id==${userLoginMark.id}", t0)
                    val res = Database.dao().deleteById(userLoginMark.id)
                    dbHealthLogger.info("DELETE anomaly result rows=${res} id==${userLoginMark.id}", t0)
                }
            } catch (ex: Exception) {
                dbHealthLogger.error("DELETE marks id=${userLoginMark.id}", t0, ex)
                log.e("deleteUserMark", ex)
            }
            // The id is quarantined whether the row delete succeeded, matched nothing or threw.
            MarkQuarantine.add(userLoginMark.id)

            // A failure to remove the photo is only logged and does not undo the row delete or the
            // quarantine.
            try {
                mMarkPhotoRepository.delete(userLoginMark)
            } catch (ex: Exception) {
                log.e("deleteUserMark", ex)
            }
        }
    }

    /**
     * Both getters query the DAO synchronously on the calling thread.
     */
    override fun getSubmittedMarks(): List<UserLoginMark> =
        Database.dao().getSubmittedMarks()

    override fun getMarks(): List<UserLoginMark> =
        Database.dao().getMarks()
}
