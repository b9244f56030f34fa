/*
 * Builds a chip from a RelativeLayout holding an optional icon at the start and a text label
 * placed after it or centred. The attribute constructor reads the icon, text, size, color and
 * tooltip, then calls initImageIcon and initTextView. Both remove their child and add it again
 * with fresh layout params, so they can rerun whenever hasIcon changes. The label's position rule
 * points at the icon's fixed id.
 */
package com.calvalix.componentslibrary.views.chip

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.TooltipCompat

import com.calvalix.componentslibrary.R

class Chip : RelativeLayout {

    private val mTextView: TextView by lazy {
        TextView(context)
    }
    private val mIcon: ImageView by lazy {
        ImageView(context)
    }

    val iconDrawable: Drawable?
        get() = mIcon.drawable

    var text: String
        get() = mTextView.text.toString()
        set(value) = mTextView.setText(value)

    /**
     * Read as pixels by initTextView; a later change shows only when initTextView runs again, for
     * example through the hasIcon setter.
     */
    var textSize = 16f

    var hasIcon: Boolean = true
        set(value) {
            // Rebuilding both children on each assignment switches the label between following the
            // icon and being centred in the chip.
            field = value
            initImageIcon()
            initTextView()
        }

    var mToastText: String? = ""

    /**
     * Like textSize, applied only inside initTextView.
     */
    var textColor: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        var ta: TypedArray? = null

        try {
            ta = context.theme.obtainStyledAttributes(attrs, R.styleable.Chip, 0, 0)

            // This setter already adds both children; the later init calls add them again with the
            // values read below.
            this.hasIcon = ta.getBoolean(R.styleable.Chip_hasIcon, true)
            setIconDrawable(ta.getDrawable(R.styleable.Chip_chipIcon))
            initImageIcon()
            if(!hasIcon) mIcon.visibility = GONE
            text = ta.getString(R.styleable.Chip_chipText) ?: ""
            // Falls back to 16 pixels when the attribute is missing.
            textSize = ta.getDimensionPixelSize(R.styleable.Chip_chipTextSize, 16).toFloat()
            textColor = ta.getColor(R.styleable.Chip_textColor, Color.WHITE)
            initTextView()
            mToastText = ta.getString(R.styleable.Chip_toastText)
            if (mToastText != null && mToastText != "") TooltipCompat.setTooltipText(this, mToastText)
            mIcon.setPadding(0, 15, 0, 15)
        } catch (e: Exception) {
            Log.d("HELLO!", e.toString())
        } finally {
            ta?.recycle()
        }
    }

    fun setIconDrawable(value : Drawable?){
        mIcon.setImageDrawable(value)
    }

    private fun initImageIcon() {
        // Removing first stops repeated calls from adding the child twice, which addView would
        // reject because the child already has a parent.
        removeView(mIcon)
        mIcon.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            addRule(if (Build.VERSION.SDK_INT >= 17) ALIGN_PARENT_START else ALIGN_PARENT_LEFT)
        }
        mIcon.scaleType = ImageView.ScaleType.FIT_CENTER
        // fixed view id, referenced by the text view's layout rule
        mIcon.id = 9504024
        mIcon.setPadding(4, 4, 4, 4)
        addView(mIcon)
    }

    private fun initTextView() {
        removeView(mTextView)
        val defaultOffset = 10
        var chipTextParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        var leftOffset: Int
        var rightOffset: Int
        // With an icon, the text gets no left margin and 10 on the right, sits after the icon and
        // is centred vertically. Without one, it gets 10 on each side and is centred both ways.
        // The same offsets are also applied as padding.
        if (hasIcon) {
            leftOffset = 0
            rightOffset = defaultOffset
            chipTextParams.addRule(
                if (Build.VERSION.SDK_INT >= 17) RelativeLayout.END_OF else RelativeLayout.RIGHT_OF,
                9504024
            )
            chipTextParams.addRule(CENTER_VERTICAL)
        } else {
            leftOffset = defaultOffset
            rightOffset = defaultOffset
            chipTextParams.addRule(CENTER_IN_PARENT)
        }
        chipTextParams.setMargins(leftOffset, 0, rightOffset, 0)
        mTextView.layoutParams = chipTextParams
        mTextView.setTextColor(textColor)
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        mTextView.id = 364824
        mTextView.setPadding(leftOffset, 0, rightOffset, 0)
        addView(mTextView)
    }

    override fun hasOverlappingRendering(): Boolean {
        return false
    }
}
