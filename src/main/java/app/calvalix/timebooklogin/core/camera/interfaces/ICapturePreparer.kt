/*
 * Contract for turning a camera Image into a byte array of dataArraySize, tied to resume and
 * pause.
 */
package app.calvalix.timebooklogin.core.camera.interfaces

import android.content.Context
import android.media.Image
import android.util.Size

interface ICapturePreparer {
    var previewSize: Size
    val dataArraySize: Int

    fun onResume(context: Context)
    fun onPause()
    fun prepare(image: Image, resultData: ByteArray)
}
