package app.calvalix.timebooklogin.infrastructure.api.login.interfaces

import android.graphics.Bitmap

import app.calvalix.timebooklogin.infrastructure.api.login.models.AddedItem
import app.calvalix.timebooklogin.infrastructure.api.login.models.GSearchResp
import app.calvalix.timebooklogin.infrastructure.api.login.models.SyncResp
import app.calvalix.timebooklogin.model.UserLoginMark

import io.reactivex.Single

import retrofit2.Response

/**
 * Each call returns a Single, so nothing is sent until it is subscribed.
 */
interface IServerApiClient {

    /**
     * Запрос на авторизацию
     */
    fun login(login: String, password: String): Single<Response<SyncResp>>

    /**
     * Отправка отметки пользователя
     */
    fun sendUserMark(mark: UserLoginMark): Single<Response<Void>>

    /**
     * Отправка отметки пользователя с дожиданием ответа
     */
    fun sendUserMarkWithResponse(mark: UserLoginMark, withTimeout:Boolean): Single<Response<AddedItem>>

    /**
     * Поиск пользователей по дескрипторам
     */
    fun getUsersGlobal(descs: List<FloatArray>): Single<List<GSearchResp>>

    /**
     * Отправка данных, синхронизация
     *
     * @param page - номер страницы
     * @param syncIdent - идентификатор синхронизации
     * @param syncType - в каком режиме работает планшет
     */
    fun sendDataAndMakeSync(page: Int? = null, syncIdent: String? = null, syncType: String): Single<Response<SyncResp>>

    /**
     * Отправка аватара
     *
     * @param employeeId - UUID человека. (не пользователя)
     * @param bitmap - фото для отправки
     */
    fun sendUserAvatar(employeeId: String, bitmap: Bitmap) : Single<Boolean>
}
