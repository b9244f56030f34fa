/*
 * Process-wide holder for camera preview sizes, the display size and a shared
 * VisionLabsFaceExtractor. Every field starts as null. initStaticCameraData fills every field from
 * the Camera2 ids and the default display, and initCamera1Size later overwrites only the main
 * preview size with the size CameraController picked.
 */
package app.calvalix.timebooklogin.core.camera

import android.content.Context
import android.hardware.camera2.CameraManager
import android.util.DisplayMetrics
import android.util.Size
import android.view.WindowManager
import app.calvalix.timebooklogin.core.camera.utils.CameraUtils
import app.calvalix.timebooklogin.core.camera.visionlabs.VisionLabsFaceExtractor

object CameraData {

    /**
     * These are Camera2 ids passed as strings to CameraUtils.getBestPreviewSizeCamera2.
     */
    const val MAIN_CAMERA_ID = "1"
    const val SECOND_CAMERA_ID = "0"

    var mainCameraPreviewSize: Size? = null
    private var secondCameraPreviewSize: Size? = null
    private var tabletDisplaySize: Size? = null
    private var faceExtractor: VisionLabsFaceExtractor? = null

    fun getSecondCameraPreviewSize(): Size? {
        return secondCameraPreviewSize
    }

    fun setSecondCameraPreviewSize(secondCameraPreviewSize: Size?) {
        this.secondCameraPreviewSize = secondCameraPreviewSize
    }

    fun getTabletDisplaySize(): Size? {
        return tabletDisplaySize
    }

    fun setTabletDisplaySize(tabletDisplaySize: Size?) {
        this.tabletDisplaySize = tabletDisplaySize
    }

    fun getFaceExtractor(): VisionLabsFaceExtractor? {
        return faceExtractor
    }

    fun setFaceExtractor(faceExtractor: VisionLabsFaceExtractor?) {
        this.faceExtractor = faceExtractor
    }

    fun initCamera1Size(size: Size){
        // This overwrites any Camera2-derived value, so the last caller of either initializer
        // decides mainCameraPreviewSize.
        mainCameraPreviewSize=size
    }

    /**
     * Each call replaces both preview sizes and the display size, and creates a new face
     * extractor.
     */
    fun initStaticCameraData(cameraManager: CameraManager, windowManager: WindowManager, applicationContext: Context) {
        mainCameraPreviewSize = CameraUtils.getBestPreviewSizeCamera2(MAIN_CAMERA_ID, cameraManager)
        secondCameraPreviewSize = CameraUtils.getBestPreviewSizeCamera2(SECOND_CAMERA_ID, cameraManager)
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // widthPixels and heightPixels follow the display's current orientation at call time.
        tabletDisplaySize = Size(metrics.widthPixels, metrics.heightPixels)
        faceExtractor = VisionLabsFaceExtractor()
    }

    fun onCloseApp() {

    }

}
