/*
 * A ConstraintLayout that inflates an image button with a loading spinner and forwards clicks and
 * enabled state to that button. The show and hide spinner methods post to the main thread. Showing
 * clears the image, reveals the spinner and disables the button. Hiding restores the stored src
 * image and enables the button again.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout

import io.lorralor.sdk.common.R

class MTKRoundImageButton : ConstraintLayout {

    var button: ImageButton? = null
    var progressBar: ProgressBar? = null

    /**
     * Kept so that hideLoadingSpinner can put back the image that showLoadingSpinner cleared.
     */
    var src: Drawable? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    {
        inflate(context, R.layout.mtk_image_button_layout, this)
        button = findViewById(R.id.image_button)
        progressBar = findViewById(R.id.loading_spinner)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.MTKRoundImageButton,
                    0, 0
            )

            // If mtk_src is not set, a default drawable is used. With null attrs, src stays null
            // and the button shows no image.
            src = typedArray.getDrawable(R.styleable.MTKRoundImageButton_mtk_src) ?: resources.getDrawable(R.drawable.mtk_common_ic_baseline_add_comment_24)
            button?.setImageDrawable(src)
            typedArray.recycle()
        }
    }

    fun showLoadingSpinner() {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            button?.setImageDrawable(null)
            progressBar?.visibility = View.VISIBLE
            button?.isEnabled = false
        }
    }

    fun hideLoadingSpinner() {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            button?.setImageDrawable(src)
            progressBar?.visibility = View.GONE
            button?.isEnabled = true
        }
    }

    /**
     * The listener goes on both the container and the inner button, so a tap on either one reaches
     * l.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        button?.setOnClickListener(l)
    }

    /**
     * The container's state changes at once, but the inner button follows only when the posted
     * task runs.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            button?.isEnabled = enabled
        }
    }
}
