package app.calvalix.timebooklogin.platform.animations

import android.view.View
import android.view.ViewAnimationUtils
import kotlin.math.hypot
import kotlin.math.max

/**
 * Shows [view] as a circle growing from (centerX, centerY) until it covers the whole view; it
 * starts once the view is laid out.
 */
class RevealAnimation(private val view: View, private val centerX: Int, private val centerY: Int) {

    init {
        view.visibility = View.INVISIBLE
        // post runs after layout, so width and height are known when the radius is computed.
        view.post {
            // Distance to the farthest corner, e.g. centre (100, 50) in a 300×200 view gives
            // hypot(200, 150) = 250.
            val radius = hypot(
                max(centerX, view.width - centerX).toFloat(),
                max(centerY, view.height - centerY).toFloat()
            )
            view.visibility = View.VISIBLE
            ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0f, radius)
                .setDuration(400)
                .start()
        }
    }
}
