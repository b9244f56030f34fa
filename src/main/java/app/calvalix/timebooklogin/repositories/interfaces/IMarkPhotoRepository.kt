/*
 * Contract for storing a mark's photo under a user uid and time, reading it back as Base64 text,
 * and deleting it.
 */
package app.calvalix.timebooklogin.repositories.interfaces

import android.graphics.Bitmap

import app.calvalix.timebooklogin.model.UserLoginMark

interface IMarkPhotoRepository {
    fun saveMarkPhoto(userUid: String, time: Long, avatarBitmap: Bitmap): String?
    fun getMarkPhotoInBase64(mark: UserLoginMark): String
    fun delete(mark: UserLoginMark)
}
