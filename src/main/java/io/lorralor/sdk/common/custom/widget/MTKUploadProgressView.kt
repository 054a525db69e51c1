/*
 * Builds a dimmed full-screen overlay with a horizontal progress bar above a centered percent
 * label. It carries a fixed view tag so the overlay can be looked up in its parent, and callers
 * feed it byte counts through setUploadProgress.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A full-screen overlay with the upload's progress bar and percent; found again by its tag. */
class MTKUploadProgressView(context: Context) : FrameLayout(context) {
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val percent = TextView(context).apply { setTextColor(Color.WHITE); gravity = Gravity.CENTER }

    init {
        tag = TAG
        setBackgroundColor(0x99000000.toInt())
        // Being clickable, the overlay consumes touches, so the views beneath it can't be used
        // during the upload.
        isClickable = true
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(96, 0, 96, 0)
            addView(bar)
            addView(percent)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setUploadProgress(progress: Long, total: Long) {
        // Percent of total, truncated: 512 of 2048 gives 25, and a zero or negative total shows
        // 0%.
        val value = if (total > 0) (progress * 100 / total).toInt() else 0
        bar.progress = value
        percent.text = "$value%"
    }

    companion object {
        const val TAG = 111234
    }
}
