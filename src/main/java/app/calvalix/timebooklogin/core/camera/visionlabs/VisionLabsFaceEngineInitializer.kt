/*
 * Prepares the VisionLabs face engine in the background. On a run where the unpacked flag is not
 * set, it unpacks the data asset pack into app storage. On every run it then checks one model file
 * and initializes two native engines from filesDir/vl/data. The work runs in a GlobalScope
 * coroutine, so it continues after the caller has moved on; awaiting the returned Deferred is how
 * a caller learns that it finished. A native init that returns false is only logged, so a
 * completed Deferred does not mean the engine is ready.
 */
package app.calvalix.timebooklogin.core.camera.visionlabs

import android.content.Context
import android.util.Log

import app.calvalix.timebooklogin.common.interfaces.IAsyncInitializeble
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.infrastructure.utils.FilesUtils
import app.calvalix.timebooklogin.log

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import ru.visionlab.faceenginemobile.bindings.WrapperJNI

class VisionLabsFaceEngineInitializer(private val applicationContext: Context) : IAsyncInitializeble {
    companion object {
        private const val LOG_TAG = "FACE_ENGINE_INITIALIZE"
        private const val VL_DATA_PACK = "data"
    }

    /**
     * Runs on the IO dispatcher; any exception is logged and the Deferred still completes
     * normally.
     */
    override fun initialize(): Deferred<Unit> = GlobalScope.async(Dispatchers.IO) {
        try {
            // The unpacked flag is set only when asset unpacking succeeds, so a failed unpack is
            // retried on the next start.
            if (!ApplicationSettings.isUnpacked) {
                FilesUtils.createVLDataFolder(applicationContext)
                val dataAssetsUnpackedSuccess = FilesUtils.createFilesFromAssetFolder(applicationContext, VL_DATA_PACK)
                Log.d(LOG_TAG, "ASSETS UNPACKED: $dataAssetsUnpackedSuccess")
                if (!dataAssetsUnpackedSuccess) {
                    log.d(LOG_TAG, "COULDN'T UNPACK RESOURCES FROM ASSETS")
                }
                ApplicationSettings.isUnpacked = dataAssetsUnpackedSuccess
            }

            // Runs on every start, whatever the unpacked flag says, so this one model file is
            // handled even when the pack was unpacked on an earlier run.
            FilesUtils.unpackIfNotUnpacked(applicationContext, VL_DATA_PACK, "angle_estimation_flwr_arm.plan")

            // Both native inits read the same data path. A false result from the first still lets
            // the second run, and neither result fails the Deferred.
            if (!WrapperJNI.initFaceEngine("${applicationContext.filesDir}/vl/data")) {
                log.e(LOG_TAG, "COULDN'T INIT FACE ENGINE BY PATH: ${applicationContext.filesDir}/vl/data")
            } else {
                log.d(LOG_TAG, "SUCCESSFULLY INITED FACE ENGINE FROM PATH: ${applicationContext.filesDir}/vl/data")
            }
            if (!WrapperJNI.initEngine("${applicationContext.filesDir}/vl/data")) {
                log.e(LOG_TAG, "COULDN'T INIT FACE ENGINE BY PATH: ${applicationContext.filesDir}/vl/data")
            } else {
                log.d(LOG_TAG, "SUCCESSFULLY INITED FACE ENGINE FROM PATH: ${applicationContext.filesDir}/vl/data")
            }
        } catch (e: Exception) {
            log.e(LOG_TAG, e)
        }
    }
}
