/*
 * Bounces one child view around the layout like a screensaver. Each onDraw reflects the velocity
 * at the edges, moves the position and applies it as translation. While animating is true, onDraw
 * asks for the next frame. resume starts this loop and pause stops it after the current frame.
 */
package app.calvalix.timebooklogin.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.calvalix.timebooklogin.dp2px

class SaverFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var view: View? = null

    var Px = 0f
    var Py = 0f
    var Vx: Float
    var Vy: Float
    var size: Int = 0
    var animating = false

    init {
        // FrameLayout normally skips onDraw; without this call the animation would never run.
        setWillNotDraw(false)
        // Children are not yet added during construction, so this is usually null; setMovingView
        // supplies the view.
        view = getChildAt(0)
        // Edge checks use this fixed 250dp size, not the moving view's measured size.
        size = dp2px(context, 250)
        // Both velocities start at one dp per frame toward the top-left.
        Vx = -dp2px(context, 1).toFloat()
        Vy = -dp2px(context, 1).toFloat()
    }

    fun setMovingView(v: View) {
        // Only the first view given is kept; later calls are ignored.
        if (view == null) view = v
    }

    fun pause() {
        animating = false
    }

    fun resume() {
        animating = true
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // For example, with a width of 1000 and a size of 250, Vx flips once Px passes 749. Px
        // starts at 0, so the first frame flips Vx to +1dp and moves right.
        if (Px + size > width - 1) Vx = -Vx
        if (Py + size > height - 1) Vy = -Vy
        if (Px < 1) Vx = -Vx
        if (Py < 1) Vy = -Vy
        Px += Vx
        Py += Vy
        view?.setTranslationX(Px)
        view?.setTranslationY(Py)
        // Each frame requests the next one, so the loop continues until pause clears animating.
        if (animating) invalidate()
    }
}
