/*
 * Bundles one frame's color bytes, their size, YUV bytes, an optional bitmap and two result flags.
 */
package app.calvalix.timebooklogin.core.camera

import android.graphics.Bitmap
import android.util.Size

class FrameWrapper(val colorData: ByteArray, val colorDataSize: Size, val colorDataYuv: ByteArray, var faceNotFound: Boolean = false, var livenessNotPassed: Boolean = false, val bmp: Bitmap? = null) {

}
