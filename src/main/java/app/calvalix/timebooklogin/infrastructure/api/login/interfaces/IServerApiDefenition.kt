/*
 * Declares the tablet API endpoints for Retrofit. Each POST path has no leading slash, so it is
 * appended to the base URL's path, and it carries the account key and secret as headers with a
 * JSON body. The return type decides error handling: a Response wrapper yields non-2xx replies as
 * values, while getGlobalUsers returns a bare list, so such replies become Rx errors.
 */
package app.calvalix.timebooklogin.infrastructure.api.login.interfaces

import app.calvalix.timebooklogin.infrastructure.api.login.DeviceInfoRequest
import app.calvalix.timebooklogin.infrastructure.api.login.models.AddedItem
import app.calvalix.timebooklogin.infrastructure.api.login.models.GSearchReq
import app.calvalix.timebooklogin.infrastructure.api.login.models.GSearchResp
import app.calvalix.timebooklogin.infrastructure.api.login.models.MarkRequest
import app.calvalix.timebooklogin.infrastructure.api.login.models.SyncResp
import app.calvalix.timebooklogin.infrastructure.api.login.models.UserAvatarRequest

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * track and trackWithResponse post the same body to the same path; they differ only in whether the
 * reply body is decoded. sendUserAvatar alone sends Connection: close so the server closes the
 * connection afterwards.
 */
interface IServerApiDefenition {

    /**
     * Serves both login and account sync, with a DeviceInfoRequest as the body.
     */
    @Headers("Content-Type: application/json")
    @POST("tablet-api/sync")
    fun sync(
        @Header("X-Tablet-Key") login: String,
        @Header("X-Tablet-Secret") pass: String,
        @Body request: DeviceInfoRequest
    ): Single<Response<SyncResp>>

    /**
     * The body holds descriptor vectors, and the reply decodes straight into a list of matches.
     */
    @Headers("Content-Type: application/json")
    @POST("tablet-api/embedding-search")
    fun getGlobalUsers(
        @Header("X-Tablet-Key") login: String,
        @Header("X-Tablet-Secret") pass: String,
        @Body request: GSearchReq
    ): Single<List<GSearchResp>>

    /**
     * Отметка с ответом, возвращающая созданную запись
     */
    @Headers("Content-Type: application/json")
    @POST("tablet-api/track")
    fun trackWithResponse(
        @Header("X-Tablet-Key") login: String,
        @Header("X-Tablet-Secret") pass: String,
        @Body request: MarkRequest
    ): Single<Response<AddedItem>>

    /**
     * Стандартная отметка
     */
    @Headers("Content-Type: application/json")
    @POST("tablet-api/track")
    fun track(
        @Header("X-Tablet-Key") login: String,
        @Header("X-Tablet-Secret") pass: String,
        @Body request: MarkRequest
    ): Single<Response<Void>>

    /**
     * Отправка аватара пользователя
     */
    @Headers("Content-Type: application/json", "Connection: close")
    @POST("tablet-api/set-employee-photo")
    fun sendUserAvatar(
        @Header("X-Tablet-Key") login: String,
        @Header("X-Tablet-Secret") pass: String,
        @Body request: UserAvatarRequest
    ): Single<Response<Void>>
}
