/*
 * Keeps one shared processor, created by the first init call and kept by later calls.
 */
package app.calvalix.timebooklogin.core.camera.dlib

import app.calvalix.timebooklogin.log

object DlibProcessorHolder {
    /**
     * Null until init runs.
     */
    var dlibFaceProcessor: DlibFaceProcessor? = null

    fun init() {
        if (dlibFaceProcessor == null) {
            dlibFaceProcessor = DlibFaceProcessor()
            log.d("DlibFaceProcessor", "inited");
        } else {
            log.d("DlibFaceProcessor", "already inited, skip")
        }
    }
}
