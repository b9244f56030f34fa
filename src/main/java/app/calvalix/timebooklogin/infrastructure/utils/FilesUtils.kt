package app.calvalix.timebooklogin.infrastructure.utils

import android.content.Context
import app.calvalix.timebooklogin.log
import java.io.File
import java.io.IOException

/**
 * Unpacks the face engine's data from the APK assets into filesDir/vl, where the engine is
 * initialised from (filesDir/vl/<asset folder>).
 */
object FilesUtils {
    private const val LOG_TAG = "FILES_UTILS"
    private const val VL_DIR = "vl"

    fun createVLDataFolder(context: Context) {
        // mkdirs also creates any missing parents and does nothing when vl already exists.
        File(context.filesDir, VL_DIR).mkdirs()
    }

    /**
     * Copies assets/<assetFolder> with its sub-folders into filesDir/vl/<assetFolder>, replacing
     * files already there. False when the folder is missing or empty, or a copy fails.
     */
    fun createFilesFromAssetFolder(context: Context, assetFolder: String): Boolean {
        return try {
            val names = context.assets.list(assetFolder)
            // A missing path and a plain file both list no names, so both give false.
            if (names.isNullOrEmpty()) return false
            // Starts at the folder itself, so its layout is mirrored under filesDir/vl.
            copyAssetTree(context, assetFolder, vlFile(context, assetFolder))
            true
        } catch (e: IOException) {
            log.e(LOG_TAG, e)
            false
        }
    }

    /**
     * Copies the single asset <assetFolder>/<fileName> when filesDir/vl has no such file yet.
     */
    fun unpackIfNotUnpacked(context: Context, assetFolder: String, fileName: String) {
        val target = File(vlFile(context, assetFolder), fileName)
        // Only existence is checked; an existing file is never overwritten.
        if (target.exists()) return
        try {
            // An IOException is logged and swallowed, so the caller gets no signal of failure.
            copyAsset(context, "$assetFolder/$fileName", target)
        } catch (e: IOException) {
            log.e(LOG_TAG, e)
        }
    }

    private fun vlFile(context: Context, assetFolder: String) =
        File(File(context.filesDir, VL_DIR), assetFolder)

    /**
     * An asset path that lists no children is a file; anything else is a folder.
     */
    private fun copyAssetTree(context: Context, assetPath: String, target: File) {
        val children = context.assets.list(assetPath)
        // An asset path with no children is copied as a single file.
        if (children.isNullOrEmpty()) {
            copyAsset(context, assetPath, target)
            return
        }
        target.mkdirs()
        for (child in children) {
            copyAssetTree(context, "$assetPath/$child", File(target, child))
        }
    }

    private fun copyAsset(context: Context, assetPath: String, target: File) {
        // Creates the parent folders first, so a file can be unpacked before its folder exists.
        target.parentFile?.mkdirs()
        // use closes both streams even when the copy throws; the IOException then reaches the
        // caller.
        context.assets.open(assetPath).use { input ->
            target.outputStream().use { output -> input.copyTo(output) }
        }
    }
}
