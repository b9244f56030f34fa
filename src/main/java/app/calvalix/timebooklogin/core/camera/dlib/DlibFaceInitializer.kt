/*
 * Offers an async setup step that, on the IO dispatcher in the global scope, sets the dlib
 * unpacked flag in application settings if it is unset.
 */
package app.calvalix.timebooklogin.core.camera.dlib

import android.content.Context
import app.calvalix.timebooklogin.common.interfaces.IAsyncInitializeble
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.log
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class DlibFaceInitializer(private val applicationContext: Context) :
    IAsyncInitializeble {
    /**
     * Runs on the IO dispatcher. Callers wait on the returned Deferred.
     */
    override fun initialize(): Deferred<Unit> = GlobalScope.async(Dispatchers.IO) {

        // When the flag is already set, the block does nothing.
        if (!ApplicationSettings.isUnpackedDlib) {
            try {
                // Failures are logged, not rethrown, so the Deferred still completes normally.
                ApplicationSettings.isUnpackedDlib = true
            } catch (e: Exception){
                log.e(LOG_TAG, e)
            }
        }
        Unit
    }

    companion object {
        private const val LOG_TAG = "DLIB_FACE_ENGINE_INITIALIZE"
    }
}
