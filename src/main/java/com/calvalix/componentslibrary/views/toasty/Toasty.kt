package com.calvalix.componentslibrary.views.toasty

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A message bar across the top of the window that stays until hideMyTopBar is called. At most
 * one bar is shown; a new message replaces the old bar.
 */
class Toasty(private val context: Context) {

    @Volatile
    private var topBar: View? = null

    /**
     * Adds the bar to the root of the window that holds view; call it on the main thread.
     */
    fun showMyTopBar(view: View, text: String) {
        hideMyTopBar()
        val root = view.rootView as? ViewGroup ?: return
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        val bar = TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor(Colors.TEXT_COLOR))
            setBackgroundColor(Color.parseColor(Colors.DANGER))
            setPadding(padding, padding, padding, padding)
        }
        root.addView(
            bar,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP
            )
        )
        topBar = bar
    }

    fun hideMyTopBar() {
        val bar = topBar ?: return
        (bar.parent as? ViewGroup)?.removeView(bar)
        topBar = null
    }

    fun hasTopBar(): Boolean = topBar != null
}
