/*
 * Gives every RecyclerView item the same fixed offsets on all four sides.
 */
package app.calvalix.timebooklogin.view

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

class RecyclerItemDecorator(
    private val topOffset: Int = 0,
    private val bottomOffset: Int = 0,
    private val leftOffset: Int = 0,
    private val rightOffset: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect, itemPosition: Int,parent: RecyclerView
    ) {
            // The offsets do not depend on position, so gaps between neighbours add up. For
            // example, a top of 8 and a bottom of 8 leave 16 between two items.
            outRect.set(
                leftOffset,
                topOffset,
                rightOffset,
                bottomOffset
            )
    }
}
