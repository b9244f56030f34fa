/*
 * Contract that locates face rectangles and eye data in a raw frame of the given width and height.
 */
package app.calvalix.timebooklogin.core.camera.interfaces

import com.calvalix.common.model.Rect

interface IFaceExtractor {
    fun getFaces(
        frame: ByteArray,
        frameWidth: Int,
        frameHeight: Int
    ): List<Rect>

    fun getEyes(
        frame: ByteArray,
        frameWidth: Int,
        frameHeight: Int
    ): FloatArray
}
