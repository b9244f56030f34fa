/*
 * Owns two Android HandlerThreads, one for camera work and one for image data, and exposes a
 * Handler bound to each thread's looper. The threads start the first time the object is accessed,
 * because its initializer calls startCameraThreads. Stopping quits both loopers safely, waits for
 * each thread to end and then clears the handlers. Restarting is a stop followed by a start.
 */
package app.calvalix.timebooklogin.core.camera.utils

import android.os.Handler
import android.os.HandlerThread

import app.calvalix.timebooklogin.log

object MainCameraThreadWraper {

    /**
     * Null after a stop until the next start, so callers must check it before posting work to the
     * camera thread.
     */
    var backgroundHandler: Handler? = null
    var imageDataBackgroundHandler: Handler? = null
    private var mBackgroundThread: HandlerThread? = null
    private var mImageDataBackgroundThread: HandlerThread? = null

    init {
        startCameraThreads()
    }


    fun startCameraThreads() {
        mBackgroundThread = HandlerThread("Camera Background")
        mBackgroundThread!!.start()
        backgroundHandler = Handler(mBackgroundThread!!.looper)

        mImageDataBackgroundThread = HandlerThread("Image data Background")
        mImageDataBackgroundThread!!.start()
        imageDataBackgroundHandler = Handler(mImageDataBackgroundThread!!.looper)
        log.d(MainCameraThreadWraper::class.java.simpleName, "startCameraThreads")
    }

    fun stopCameraThreads() {
        mBackgroundThread?.quitSafely()
        mImageDataBackgroundThread?.quitSafely()
        try {
            mBackgroundThread?.join()
            mBackgroundThread = null
            backgroundHandler = null
            mImageDataBackgroundThread?.join()
            mImageDataBackgroundThread = null
            imageDataBackgroundHandler = null
            log.d(MainCameraThreadWraper::class.java.simpleName, "stopCameraThreads")
        } catch (e: InterruptedException) {
            log.e(MainCameraThreadWraper::class.java.simpleName, e)
        }
    }

    fun restartCameraThreads() {
        stopCameraThreads()
        startCameraThreads()
    }
}
