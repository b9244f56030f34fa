/*
 * Holds one detected face's box, angles, time and quality flags.
 */
package app.calvalix.timebooklogin.core.camera

import com.calvalix.common.model.Rect

data class CalvalixFace(val rect: Rect, val angles: FloatArray, val time: Long, var ok: Boolean = true, var blurry: String = "", var blurryTime: Long = 0L) {
    /**
     * Leaves out the angles, ok and blurry fields.
     */
    override fun toString(): String {
        return "CalvalixFace(rect=$rect, time=$time)"
    }
}
