/*
 * Draws a text view on a solid, rounded rectangle. When built from XML, init reads the background
 * color and corner radius from the layout, applies fixed padding and draws the background. Without
 * attrs nothing is set up until the caller calls drawbBackground. changeBackgroundColorTo swaps
 * the color later and redraws.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import io.lorralor.sdk.common.R

class MTKTagTextView(context: Context, attrs: AttributeSet?): androidx.appcompat.widget.AppCompatTextView(context, attrs) {

    var backgroundColor: Int? = null
    var cornerRadius: Float? = null
    var leftPadding = 0
    var topPadding = 0
    var rightPadding = 0
    var bottomPadding = 0
    var borderColor: Int? = null
    var bgShape: GradientDrawable? = null

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.MTKTagTextView, 0, 0)
            backgroundColor = typedArray.getColor(R.styleable.MTKTagTextView_mtk_tag_tv_background_color, resources.getColor(R.color.baseSeperator))
            // getResourceId needs a reference to a dimension resource; a literal dimension in the
            // layout yields the corner5 default.
            val cornerRadiusId = typedArray.getResourceId(R.styleable.MTKTagTextView_mtk_tag_tv_corner_radius, R.dimen.corner5)
            cornerRadius = resources.getDimension(cornerRadiusId)
            typedArray.recycle()

            // setPadding takes pixels, so this is 20 px sideways and 6 px vertically, whatever the
            // screen density.
            this.setCustomPadding(20,6,20,6)
            drawbBackground()
        }
    }

    fun setCustomPadding(left: Int?, top: Int?, right: Int?, bottom: Int?) {
        topPadding = top ?: 0
        bottomPadding = bottom ?: 0
        rightPadding = right ?: 0
        leftPadding = left ?: 0
        this.setPadding(leftPadding, topPadding, rightPadding, bottomPadding)
    }

    /**
     * Each call builds a new drawable from the current fields, so changing cornerRadius or
     * backgroundColor shows only after another call.
     */
    fun drawbBackground() {
        bgShape = GradientDrawable()
        bgShape!!.shape =GradientDrawable.RECTANGLE
        bgShape!!.cornerRadius = cornerRadius ?: 0f
        bgShape!!.setColor(backgroundColor ?: Color.RED)
        this.background =bgShape
    }

    fun changeBackgroundColorTo(colorId: Int) {
        backgroundColor = resources.getColor(colorId)
        // The field is set at once, but the drawable is rebuilt on the main thread whichever
        // thread calls this.
        Handler(Looper.getMainLooper()).post {
            drawbBackground() }
    }
}
