package io.lorralor.sdk.common.util

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

/** Marks where an open list item starts while its text is read. */
open class Mark

class BulletListItem : Mark()

class NumberListItem(val number: Int) : Mark()

/** Indents a list item by the gap for each level, and draws its bullet or number in the margin of its first line. */
class TextLeadingMarginSpan(private val gapWidth: Int, private val indentation: Int, private val text: String) : LeadingMarginSpan {
    override fun getLeadingMargin(first: Boolean): Int = gapWidth * (indentation + 1)

    override fun drawLeadingMargin(
        canvas: Canvas, paint: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?,
    ) {
        if (first && (text as Spanned).getSpanStart(this) == start) {
            canvas.drawText(this.text, (x + dir * gapWidth * indentation).toFloat(), baseline.toFloat(), paint)
        }
    }
}
