/*
 * Contract for a camera source: initialize with display rotation, start and stop capture, then
 * read the latest frame, size and rotation, with LiveData signalling new frames and availability.
 */
package app.calvalix.timebooklogin.core.camera.interfaces

import android.util.Size

import androidx.lifecycle.MutableLiveData

import app.calvalix.timebooklogin.core.camera.model.PreviewSize

interface ICameraController {
    var lastFrame: ByteArray?

    fun getNext()
    var previewSize: PreviewSize
    val lastRotation: Float?
    val lastSize: Size
    val onNewFrameAvailable: MutableLiveData<Boolean>
    val cameraAvailableObservable: MutableLiveData<Boolean>

    fun initializeCamera(displayRotation: Int)
    fun startCameraCapture()
    fun stopCameraCapture()
}
