/*
 * Holds one face bitmap for the whole process; it is null until assigned.
 */
package app.calvalix.timebooklogin.view

import android.graphics.Bitmap

object  LivenessResultHolder {
    var face : Bitmap? = null
}
