/*
 * Declares the operations on users' login marks: listing all or submitted ones, adding,
 * submitting, deleting and sending a single mark. It also covers keeping temporary users and a
 * global user search over float-array frames. A mark is addressed either by its Long id or by the
 * UserLoginMark itself.
 */
package app.calvalix.timebooklogin.repositories.interfaces

import android.graphics.Bitmap
import android.location.Location

import app.calvalix.timebooklogin.infrastructure.api.login.models.AddedItem
import app.calvalix.timebooklogin.infrastructure.api.login.models.GSearchResp
import app.calvalix.timebooklogin.model.User
import app.calvalix.timebooklogin.model.UserLoginMark

import kotlin.Pair

/**
 * Взаимодействие с разметками и данными, которые имеют прямое отношение к разметкам пользователей.
 */
interface IMarkRepository {
    // Взаимодействие с разметками
    fun getMarks(): List<UserLoginMark>
    fun getSubmittedMarks(): List<UserLoginMark>
    fun deleteUserMark(markId: Long)
    fun deleteUserMark(userLoginMark: UserLoginMark)
    fun submitUserMark(markId: Long)
    /**
     * The add overloads take the photo as raw bytes with explicit width and height, or as an
     * optional Bitmap, and return a nullable id.
     */
    fun addUserMark(time: Long, userUid: String, trackType: Int, photo: ByteArray, photoWidth: Int, photoHeight: Int, location: Location?): Long?
    fun addUserMark(time: Long, userUid: String, trackType: Int, photo: Bitmap?, location: Location?): Long?
    fun createUserMark(time: Long, userUid: String, trackType: Int, photo: Bitmap?, location: Location?): UserLoginMark?
    fun clearTable()
    fun trySendMark(userLoginMark: UserLoginMark): Pair<AddedItem?, Boolean>

    // Временные пользователи
    fun addTempUser(user: User)
    fun deleteTempUser(uuid: String)

    // Получение данных из глобальной базы
    fun getUsersGlobal(frames: List<FloatArray>) : List<GSearchResp>
}
