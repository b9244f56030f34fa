/*
 * Avatar storage keyed by user uid: locate its File, or save, delete or send a Bitmap, with
 * sending reporting a Boolean.
 */
package app.calvalix.timebooklogin.repositories.interfaces

import android.graphics.Bitmap

import java.io.File

interface IUserAvatarRepository {
    fun getUserAvatarFile(userUid: String): File
    fun saveUserAvatar(userUid: String, avatarBitmap: Bitmap)
    fun deleteUserAvatar(userUid: String)
    fun sendUserAvatar(userUid: String, avatarBitmap: Bitmap): Boolean
}
