/*
 * Stores each user's avatar as a PNG file in the given directory and sends avatars to the server
 * through the API client. Saving, deleting and looking up all build the same file name from the
 * user uid with USER_FILE_FORMAT. As a result, the file written by saveUserAvatar is the one
 * getUserAvatarFile returns and deleteUserAvatar removes. Uploading is separate from local storage
 * and holds the caller until the server answers.
 */
package app.calvalix.timebooklogin.repositories

import android.graphics.Bitmap
import app.calvalix.timebooklogin.infrastructure.api.login.interfaces.IServerApiClient
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.repositories.interfaces.IUserAvatarRepository
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class UserAvatarRepository(private val directory: String,
                           private val apiClient: IServerApiClient) : IUserAvatarRepository {

    companion object {
        private const val TAG = "IMAGE_STORAGE"
        private const val USER_FILE_FORMAT = "usr_file_%s"
    }

    override fun sendUserAvatar(userUid : String, avatarBitmap: Bitmap): Boolean {
        // blockingGet keeps the calling thread waiting until the API call yields its Boolean, and
        // an error from the call is rethrown here rather than returned as false.
        return apiClient.sendUserAvatar(userUid, avatarBitmap).blockingGet()
    }

    override fun saveUserAvatar(userUid: String, avatarBitmap: Bitmap) {
        // For uid "42" this gives the file name "usr_file_42".
        val userAvatarFileName = String.format(USER_FILE_FORMAT, userUid)
        val file = File(directory, userAvatarFileName)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            // Any failure while opening or writing is only logged, so the caller gets no signal,
            // and the finally block still closes whatever stream was opened.
            avatarBitmap.compress(Bitmap.CompressFormat.PNG, 70, fos)
        } catch (e: Exception) {
            log.e("UserAvatarRepository", e)
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                log.e("UserAvatarRepository", e)
            }
        }
    }

    override fun deleteUserAvatar(userUid: String) {
        try {
            val userAvatarFileName = String.format(USER_FILE_FORMAT, userUid)
            val file = File(directory, userAvatarFileName)
            // delete returns false when no file exists, and that case passes silently.
            val deleted = file.delete()
            if (deleted) {
                log.d("IMAGE_STORAGE", "user deleted")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only builds the path and does not check that the file exists.
     */
    override fun getUserAvatarFile(userUid: String) : File {
        val userAvatarFileName = String.format(USER_FILE_FORMAT, userUid)
        return File(directory, userAvatarFileName)
    }

}
