/*
 * A custom view that draws a row of range positions under a seek bar, either as dots or as numeric
 * labels. The position equal to currentProgress is drawn in the configured color and the rest in a
 * gray resource color. Callers set spacing, size, mode and color through setters that only store
 * values, then call draw to request a redraw; setCurrentProgress redraws on its own. Position i is
 * laid out at x = startX + i * interval, and labels count from 0 or 1 depending on isZeroScale.
 */
package io.lorralor.sdk.common.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.util.Util

class MtkSeekBarDotContainer constructor(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * -1 matches no index in 0 until range, so nothing is highlighted until a progress is set.
     */
    private var currentProgress = -1
    private var startX = 0
    private var interval = 0f
    private var color = 0
    private var dotSize = 0
    /**
     * This is the number of positions drawn; zero or a negative value leaves the view blank.
     */
    private var range = 0
    private var hideNumber = false
    private var isZeroScale = false
    private var isDot = false

    private fun init() {
        currentProgress = -1
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val textPaint = Paint()
        // Dots are drawn unless plain numbers are requested; hidden numbers still show the current value
        if (hideNumber || isDot) {
            for (i in 0 until range) {
                if (currentProgress == i) {
                    if (hideNumber) {
                        // With isZeroScale false, index 9 reads "10", and its two characters
                        // trigger the left shift below.
                        val text = if (isZeroScale) i.toString() else (i + 1).toString()
                        textPaint.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                        textPaint.color = color
                        // The text size is 20dp converted to pixels and truncated to a whole
                        // pixel.
                        textPaint.textSize = Util.convertDpToPixel(context, 20f).toInt().toFloat()
                        val bounds = Rect()
                        textPaint.getTextBounds(text, 0, text.length, bounds)
                        val height = bounds.height()
                        val width = bounds.width()
                        val canvasX = if (text.length > 1) {
                            // Example: startX 10, 2dp as 4px, interval 30, i 3 and width 24 give
                            // 10 - 4 + 90 - 8 = 88; width / 3 is integer division.
                            startX - Util.convertDpToPixel(context, 2f).toInt() + i * interval - width / 3
                        } else {
                            startX - Util.convertDpToPixel(context, 2f).toInt() + i * interval
                        }
                        // Using the bounds height as the baseline places the top of the glyphs
                        // near the view's top edge.
                        canvas.drawText(text, canvasX, height.toFloat(), textPaint)
                    } else {
                        textPaint.color = color
                        textPaint.style = Paint.Style.FILL_AND_STROKE
                        // Each dot fills a dotSize square from y = dotSize to 2 * dotSize; dotSize
                        // 12, startX 10, interval 30 and i 2 give RectF(70, 12, 82, 24).
                        canvas.drawOval(RectF(startX + i * interval, dotSize.toFloat(), startX + i * interval + dotSize, (dotSize * 2).toFloat()), textPaint)
                    }
                } else {
                    // Every non-current position uses the base2GrayColor resource.
                    textPaint.color = context.resources.getColor(R.color.base2GrayColor)
                    textPaint.style = Paint.Style.FILL_AND_STROKE
                    canvas.drawOval(RectF(startX + i * interval, dotSize.toFloat(), startX + i * interval + dotSize, (dotSize * 2).toFloat()), textPaint)
                }
            }
        } else {
            // Numeric mode labels every position at the same 20dp size, and only the color marks
            // the current one.
            for (i in 0 until range) {
                val text = if (isZeroScale) i.toString() else (i + 1).toString()
                val canvasX: Float
                textPaint.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                val canvasY: Float
                if (currentProgress == i) {
                    textPaint.color = color
                    textPaint.textSize = Util.convertDpToPixel(context, 20f).toInt().toFloat()
                    val bounds = Rect()
                    textPaint.getTextBounds(text, 0, text.length, bounds)
                    val height = bounds.height()
                    val width = bounds.width()
                    canvasX = if (text.length > 1) {
                        startX - Util.convertDpToPixel(context, 2f).toInt() + i * interval - width / 3
                    } else {
                        startX - Util.convertDpToPixel(context, 2f).toInt() + i * interval
                    }
                    canvasY = height.toFloat()
                } else {
                    textPaint.color = context.resources.getColor(R.color.base2GrayColor)
                    textPaint.textSize = Util.convertDpToPixel(context, 20f).toInt().toFloat()
                    val bounds = Rect()
                    textPaint.getTextBounds(text, 0, text.length, bounds)
                    val width = bounds.width()
                    // Multi-digit labels are shifted left to stay centred on their position
                    canvasX = if (text.length > 1) {
                        startX - Util.convertDpToPixel(context, 2f).toInt() + i * interval - width / 3
                    } else {
                        startX - Util.convertDpToPixel(context, 2f).toInt() + i * interval
                    }
                    canvasY = bounds.height().toFloat()
                }
                canvas.drawText(text, canvasX, canvasY, textPaint)
            }
        }
    }

    /**
     * None of these setters invalidate, so call draw afterwards for changes to appear.
     */
    fun setIsDot(isDot: Boolean) {
        this.isDot = isDot
    }

    fun setColor(color: Int) {
        this.color = color
    }

    fun setStartX(startX: Int) {
        this.startX = startX
    }

    fun setInterval(interval: Float) {
        this.interval = interval
    }

    fun setDotSize(dotSize: Int) {
        this.dotSize = dotSize
    }

    fun setRange(range: Int) {
        this.range = range
    }

    fun setHideNumber(hideNumber: Boolean) {
        this.hideNumber = hideNumber
    }

    /**
     * Unlike the other setters, this one requests a redraw itself.
     */
    fun setCurrentProgress(progress: Int) {
        currentProgress = progress
        invalidate()
    }

    fun setIsZeroScale(isZeroScale: Boolean) {
        this.isZeroScale = isZeroScale
    }

    fun draw() {
        invalidate()
    }

    companion object {
        private val TAG = MtkSeekBarDotContainer::class.java.simpleName
    }
}
