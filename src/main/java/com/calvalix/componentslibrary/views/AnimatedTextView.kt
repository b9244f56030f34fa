/*
 * Provides a TextSwitcher whose text style, gravity and in/out animations can come from XML
 * attributes. The fallbacks are slide animations, a 200 ms duration and the platform TextView
 * style. Both constructors end in init, which replaces any field still at -1 with its default,
 * installs the view factory and loads the animations. The attribute constructor reads XML first,
 * so its values win.
 */
package com.calvalix.componentslibrary.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper

import com.calvalix.componentslibrary.R

class AnimatedTextView : TextSwitcher{

    private val mDefaultInAnimationId = android.R.anim.slide_in_left
    private val mDefaultOutAnimationId = android.R.anim.slide_out_right
    private val mDefaultTextStyleId = android.R.style.Widget_TextView
    private val mDefaultAnimationDuration = 200

    /**
     * -1 marks a value not set from XML; init swaps it for the matching default.
     */
    private var inAnimationId = -1
    private var outAnimationId = -1
    private var textStyleId = -1
    private var animationDuration = -1
    private var textGravity = Gravity.CENTER

    constructor(context: Context) : super(context){
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){

        var ta: TypedArray? = null
        try{
            ta = context.theme.obtainStyledAttributes(attrs,
                R.styleable.AnimatedTextView,0, 0)
            inAnimationId = ta.getResourceId(R.styleable.AnimatedTextView_inAnimation, -1)
            outAnimationId = ta.getResourceId(R.styleable.AnimatedTextView_outAnimation, -1)
            textStyleId = ta.getResourceId(R.styleable.AnimatedTextView_textStyle, -1)
            textGravity = ta.getInteger(R.styleable.LinearLayoutCompat_android_gravity, Gravity.CENTER)
            animationDuration = ta.getInteger(R.styleable.AnimatedTextView_animationDuration, -1)
        }catch (ex : Exception){
            // A failure while reading attributes is only printed; fields left at -1 still get
            // defaults in init.
            ex.printStackTrace()
        }finally {
            ta?.recycle()
        }

        init(context)
    }

    private fun init(context: Context){
        if (inAnimationId == -1)
            inAnimationId = mDefaultInAnimationId

        if (outAnimationId == -1)
            outAnimationId = mDefaultOutAnimationId

        if (animationDuration == -1)
            animationDuration = mDefaultAnimationDuration

        if (textStyleId == -1)
            textStyleId = mDefaultTextStyleId

        setFactory { createNewTextView() }
        inAnimation = AnimationUtils.loadAnimation(context, inAnimationId)
        outAnimation = AnimationUtils.loadAnimation(context, outAnimationId)
        // Duration is set after loading, so it overrides the resource's own: a 500 ms animation
        // with animationDuration 300 runs for 300 ms.
        inAnimation.duration = animationDuration.toLong()
        outAnimation.duration = animationDuration.toLong()


    }

    fun createNewTextView(): TextView {
        // Each view the switcher creates uses the textStyleId theme and fills the switcher.
        val v = TextView(ContextThemeWrapper(context, textStyleId), null, 0)
        v.gravity = textGravity
        v.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return v
    }
}
