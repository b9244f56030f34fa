/*
 * Keeps the frame square on its shorter side. In portrait the height is forced to exactly the
 * width, and in landscape the width is forced to exactly the height. For example, in portrait a
 * width spec of 720px gives an exact 720px height, whatever height the parent offered.
 */
package app.calvalix.timebooklogin.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class SquareFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val snHeight = View.MeasureSpec.getSize(widthMeasureSpec)
            val snHeightSpec = View.MeasureSpec.makeMeasureSpec(snHeight, View.MeasureSpec.EXACTLY)
            super.onMeasure(widthMeasureSpec, snHeightSpec)
        } else {
            val snWidth = View.MeasureSpec.getSize(heightMeasureSpec)
            val snWidthSpec = View.MeasureSpec.makeMeasureSpec(snWidth, View.MeasureSpec.EXACTLY)
            super.onMeasure(snWidthSpec, heightMeasureSpec)
        }
    }
}
