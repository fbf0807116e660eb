package com.lormevo.android.widgets.fonts

import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.TextView

/**
 * Screen sizes, unit conversion, view measuring and text fitting.
 */
object ScreenUtils {

    private val metrics: DisplayMetrics
        get() = Resources.getSystem().displayMetrics

    fun getScreenHeight(): Int = metrics.heightPixels

    fun dpToPx(dp: Float): Int = Math.round(dp * metrics.density)

    /**
     * The laid-out height, or the height measured at screen width when the view has no layout
     * yet.
     */
    fun getViewHeight(view: View): Int = if (view.height > 0) view.height else Metrics.measureHeight(view)

    fun applyRelativeSize(text: String, proportion: Float): CharSequence {
        val spannable = SpannableString(text)
        spannable.setSpan(RelativeSizeSpan(proportion), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * Shrinks the text from startSize one unit at a time until it fits width, but not below
     * minSize. Sizes are scaled pixels when scaled is true, else pixels.
     */
    fun fitTextToWidth(width: Int, textView: TextView, startSize: Float, minSize: Float, scaled: Boolean) {
        val unit = if (scaled) TypedValue.COMPLEX_UNIT_SP else TypedValue.COMPLEX_UNIT_PX
        var size = startSize
        textView.setTextSize(unit, size)
        while (size > minSize && textView.paint.measureText(textView.text.toString()) > width) {
            size = Math.max(size - 1, minSize)
            textView.setTextSize(unit, size)
        }
    }

    object Metrics {
        /**
         * Measures the view at most as wide as the screen, with any height.
         */
        @JvmStatic
        fun measureHeight(view: View): Int {
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            return view.measuredHeight
        }
    }
}
