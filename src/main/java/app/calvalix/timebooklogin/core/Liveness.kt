/*
 * Checks a camera frame for a live face in two stages: a face detector finds faces in the frame's
 * YUV data, then the Live engine scores the first face against a configured limit. The engines are
 * kept in shared singleton state and are created lazily by init, which check calls on every frame.
 */
package app.calvalix.timebooklogin.core

import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.core.camera.FrameWrapper
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.log
import com.mv.engine.FaceDetector
import com.mv.engine.Live

object Liveness {
    private var faceDetector: FaceDetector? = null
    private var live: Live? = null
    private var inited = false

    fun getFaceDetector(): FaceDetector? {
        return faceDetector
    }

    fun setFaceDetector(faceDetector: FaceDetector?) {
        Liveness.faceDetector = faceDetector
    }

    fun getLive(): Live? {
        return live
    }

    fun setLive(live: Live?) {
        Liveness.live = live
    }

    fun getInited(): Boolean {
        return inited
    }

    fun setInited(inited: Boolean) {
        Liveness.inited = inited
    }

    /**
     * If the application context or its assets are unavailable, inited stays false, so the next
     * call creates fresh engines and tries again. The load results are only logged.
     */
    fun init() {
        if (inited) {
            log.d("liveness", "already inited")
            return
        } else {
            log.d("liveness", "initing")
        }
        faceDetector = FaceDetector()
        live = Live()
        val context = ApplicationMain.applicationContext()
        context?.assets?.let {
            val detectorInit = faceDetector?.loadModel(it)
            val liveInit = live?.loadModel(it)
            log.d("liveness", "init = $detectorInit;$liveInit")
            inited = true
        }
    }

    fun check(frame: FrameWrapper): LivenessResult {
        init()
        try {
            val objects = faceDetector!!.detect(frame.colorDataYuv, frame.colorDataSize.height, frame.colorDataSize.width, 7)
            if (objects.isEmpty()) {
                log.e("liveness", "face not found")
                return LivenessResult(true, true)
            }
            val result = live!!.a(frame.colorDataYuv,
                    frame.colorDataSize.height,
                    frame.colorDataSize.width,
                    7,
                    objects[0])
            log.d("liveness", "result = $result   limit = ${ApplicationSettings.livenessLimit}")
            // The score is scaled and truncated for the logs, so 0.857 becomes 85.
            ShortLogs.addToIdentificationLog("Живость = ${(result * 100).toInt()}")
            ShortLogs.add("Живость = ${(result * 100).toInt()}")
            // A score below the limit means a failed check. A score at or above it reaches the
            // all-false result.
            if (result < ApplicationSettings.livenessLimit) {
                return LivenessResult(false, true)
            }
        } catch (e: Exception) {
            log.e("liveness", e)
            // A failure reports both flags set, the same as a missing face.
            return LivenessResult(true, true)
        }
        return LivenessResult(false, false)
    }
}
