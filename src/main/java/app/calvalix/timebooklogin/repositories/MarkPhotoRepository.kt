/*
 * Saves mark photos as JPEG files in a marks folder under the given directory, reads them back as
 * Base64 text and deletes them. Each file is named from the user uid joined with the mark time.
 * saveMarkPhoto and delete therefore reach the same file only when given the same uid and time,
 * while reading uses the path stored on the mark.
 */
package app.calvalix.timebooklogin.repositories

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.calvalix.timebooklogin.infrastructure.utils.Utils
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.model.UserLoginMark
import app.calvalix.timebooklogin.repositories.interfaces.IMarkPhotoRepository
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import rapid.decoder.BitmapDecoder

class MarkPhotoRepository(private val mDirectory: String): IMarkPhotoRepository {

    companion object {
        private const val LOCAL_DIR = "marks"
        private const val MARK_FILE_FORMAT = "mark_file_%s"
    }

    override fun saveMarkPhoto(userUid: String, time: Long, avatarBitmap: Bitmap): String? {
        // Uid and time are joined with no separator, so uid ab with time 12 gives mark_file_ab12,
        // with no extension.
        val fileName = String.format(MARK_FILE_FORMAT, userUid + time)
        val direc = File(mDirectory, LOCAL_DIR)
        if (!direc.exists()) {
            // The result of mkdir is not checked; if it fails, opening the stream throws and the
            // catch returns null.
            direc.mkdir()
        }
        val file = File(direc, fileName)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)
        } catch (e: Exception) {
            log.e("MarkPhotoRepository", e)
            return null
        } finally {
            try {
                // A failed close returns null even after the bitmap was written.
                fos?.close()
            } catch (e: IOException) {
                log.e("MarkPhotoRepository", e)
                return null
            }
        }
        return file.path
    }

    override fun getMarkPhotoInBase64(mark: UserLoginMark): String {
        if (mark.imagePath.isNullOrEmpty()) {
            return ""
        }

        var bitmap: Bitmap? = null
        try {
            bitmap = BitmapFactory.decodeFile(mark.imagePath)
        } catch (e: Exception) {
            // fall back to the built-in decoder below
        }
        // Reached when BitmapFactory threw or returned null; imagePath was checked as non-empty
        // above.
        if (bitmap == null) {
            bitmap = BitmapDecoder
                .from(mark.imagePath!!, false)
                .useBuiltInDecoder()
                .decode()
        }

        return if(bitmap != null) {
            Utils.base64(bitmap)
        } else {
            ""
        }
    }

    override fun delete(mark: UserLoginMark) {
        val fileName = String.format(MARK_FILE_FORMAT, mark.userUid + mark.time)
        val direc = File(mDirectory, LOCAL_DIR)
        val file = File(direc, fileName)
        // The result of delete is ignored, so a missing file passes silently.
        file.delete()
    }
}
