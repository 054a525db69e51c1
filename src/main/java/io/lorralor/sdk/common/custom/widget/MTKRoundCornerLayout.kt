/*
 * A LinearLayout that draws its own rounded, optionally bordered background and can swap its
 * children for a small loading spinner. The constructor copies the XML attributes into fields and
 * then calls makeBGDrawable, which builds the background from those fields. changeBGColorTo and
 * changeBorderColorTo update one field and rebuild the background the same way.
 * showLoadingIndicator and hideLoadingIndicator post to the main thread: one hides every child and
 * disables the layout, and the other shows every child and enables it again.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.util.Util

open class MTKRoundCornerLayout: LinearLayout {

    /**
     * Stays null unless hasLoading is set and makeBGDrawable has run; the view code below checks
     * it with safe calls.
     */
    var progressBar: ProgressBar? = null

    var hasRipple = false
    var hasLoading = false
    var onlyTopRound = false
    /**
     * When attributes are given, this is always set, falling back to primaryColor. It is only null
     * when the layout is built without attributes.
     */
    var backgroundColor: Int? = null
    /**
     * Read as a float but truncated to whole pixels in setStroke, so 2.7 gives a 2-pixel stroke.
     */
    var borderWidth: Float = 0f
    var borderColor: Int? = null
    /**
     * Corner radius in pixels, resolved from a dimension resource in the constructor.
     */
    var cornerR = 0f

    /**
     * With null attrs no field is read and no background is built. borderColor then stays null,
     * and the two change methods need it to be set because they pass it with !!.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.MTKRoundCornerLayout,
                0, 0
            )

            hasRipple = typedArray.getBoolean(
                R.styleable.MTKRoundCornerLayout_mtk_add_ripple,
                false
            )

            hasLoading = typedArray.getBoolean(
                R.styleable.MTKRoundCornerLayout_mtk_add_loading,
                false
            )

            onlyTopRound = typedArray.getBoolean(
                R.styleable.MTKRoundCornerLayout_mtk_only_top_round,
                false
            )

            backgroundColor = typedArray.getColor(
                R.styleable.MTKRoundCornerLayout_mtk_background_color,
                resources.getColor(R.color.primaryColor)
            )

            borderWidth = typedArray.getFloat(
                R.styleable.MTKRoundCornerLayout_mtk_border_width,
                0f
            )

            borderColor = typedArray.getColor(
                R.styleable.MTKRoundCornerLayout_mtk_border_color,
                resources.getColor(R.color.transparent)
            )

            // The attribute is read as a resource id, so it must reference a dimen resource.
            // getDimension then turns that resource into pixels.
            val cornerListRes = typedArray.getResourceId(
                R.styleable.MTKRoundCornerLayout_mtk_corner_radius,
                R.dimen.corner3
            )
            cornerR = context.resources.getDimension(cornerListRes)
            typedArray.recycle()

            // This runs after every field is filled because makeBGDrawable reads the fields, not
            // just its two arguments.
            makeBGDrawable(borderColor!!, borderWidth)
        }
    }

    /**
     * Replaces the whole background each call. When hasLoading is set, the first call also
     * creates the hidden progressBar and appends it as the last child; later calls retint it.
     */
    private fun makeBGDrawable(borderColor: Int, borderWidth: Float) {

        var background: Drawable?

        val colorStateList = ColorStateList.valueOf(resources.getColor(R.color.baseGrayColor))
        val shapeDrawable = GradientDrawable()
        shapeDrawable.setStroke(borderWidth.toInt(), borderColor)
        if (backgroundColor != null)
            shapeDrawable.setColor(backgroundColor!!)

        // Round only the top-left and top-right corners
        if (onlyTopRound) {
            // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left. The last four zeros leave the bottom corners square.
            shapeDrawable.cornerRadii = floatArrayOf(cornerR, cornerR, cornerR, cornerR, 0.0f, 0.0f, 0.0f, 0.0f)
        } else {
            shapeDrawable.cornerRadius = cornerR
        }

        if (hasRipple) {
            // The shape is the content layer and the ripple uses the fixed baseGrayColor list
            // built above.
            background = RippleDrawable(colorStateList, shapeDrawable, null)
            isHapticFeedbackEnabled = true
        } else
            background = shapeDrawable

        setBackground(background)

        if (hasLoading) {
            // The elvis keeps a single bar across rebuilds. Because it is added as the last child,
            // the show and hide loops also reach it.
            progressBar = progressBar ?: ProgressBar(context).also { it.visibility = View.GONE; addView(it) }
            val width = Util.convertDpToPixel(context, 24f).toInt()
            val params = LinearLayout.LayoutParams(width, width)
            params.gravity = Gravity.CENTER
            // Only an exact match with primaryColor gets the light spinner tint. Any other color,
            // including a recolor through changeBGColorTo, gets baseTextColor.
            if (backgroundColor != null && backgroundColor!! == resources.getColor(R.color.primaryColor))
                progressBar?.indeterminateTintList = ColorStateList.valueOf(resources.getColor(R.color.lightTextColor))
            else
                progressBar?.indeterminateTintList = ColorStateList.valueOf(resources.getColor(R.color.baseTextColor))
            progressBar?.layoutParams = params
        }
    }

    fun showLoadingIndicator() {
        // Does nothing without a loading bar or, once the posted task runs, when it is already
        // showing.
        if (!hasLoading)
            return

        val handler = Handler(Looper.getMainLooper())
        // Posting to the main looper lets this be called from any thread. The change lands after
        // this returns, in call order with hideLoadingIndicator.
        handler.post {
            if (progressBar != null && progressBar!!.visibility == View.VISIBLE) return@post
            // This hides every child, the bar included; the next lines disable the layout and then
            // make only the bar visible again.
            for (i in 0 until childCount) {
                getChildAt(i).visibility = View.GONE
            }
            isEnabled = false
            progressBar?.visibility = View.VISIBLE
        }
    }

    fun hideLoadingIndicator() {
        if (!hasLoading)
            return

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            if (progressBar != null && progressBar!!.visibility == View.GONE) return@post
            // Every child becomes visible whatever it was before loading started; only the bar is
            // then hidden again.
            for (i in 0 until childCount) {
                getChildAt(i).visibility = View.VISIBLE
            }
            isEnabled = true
            progressBar?.visibility = View.GONE
        }
    }

    fun changeBGColorTo(color: Int) {
        backgroundColor = color
        // The rebuild keeps the current border. When hasLoading is set, it also retints the
        // spinner for the new color.
        makeBGDrawable(borderColor!!, borderWidth)
    }

    fun changeBorderColorTo(color: Int) {
        borderColor = color
        makeBGDrawable(borderColor!!, borderWidth)
    }

}
