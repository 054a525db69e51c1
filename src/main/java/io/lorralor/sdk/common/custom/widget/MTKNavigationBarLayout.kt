/*
 * An app bar that inflates a layout holding a toolbar, an image view and a linear progress
 * indicator, then sets the title, navigation icon and navigation behavior from XML attributes.
 * Bars that are not home bars finish the hosting activity when the navigation icon is tapped. Home
 * bars get a menu icon and no listener from this class. The title setters turn off the support
 * action bar's title display when the context is an AppCompatActivity. The progress and loading
 * methods post their view changes to the main looper, so they may be called from any thread and
 * take effect later on the main thread.
 */
package io.lorralor.sdk.common.custom.widget

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.BaseProgressIndicator
import com.google.android.material.progressindicator.LinearProgressIndicator
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.util.Util
import androidx.appcompat.app.AppCompatActivity

class MTKNavigationBarLayout(context: Context, attrs: AttributeSet?): AppBarLayout(context, attrs) {
    init {
        // The layout must be inflated before the second init block runs, because init blocks run
        // in declaration order and the findViewById lookups below need these children to exist.
        inflate(context, R.layout.mtk_navigation_appbar_layout, this)
    }
    var toolbar: MaterialToolbar? = null
    var imageView: ImageView? = null
    var loadingIndicator: LinearProgressIndicator? = null
    /**
     * Stays false when no attributes are supplied, and in that case the finishing click listener
     * below is still installed.
     */
    var isHomeType = false

    init {
        toolbar = this.findViewById(R.id.toolbar_internal)
        imageView = this.findViewById(R.id.toolbar_image_view)
        toolbar?.setTitleTextColor(this.resources.getColor(R.color.baseTextColor))
        loadingIndicator = this.findViewById(R.id.loading_indicator)

        // With no attributes, the bar gets no title and no icon from this block.
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.MTKNavigationBarLayout, 0, 0)
            val title = a.getText(R.styleable.MTKNavigationBarLayout_mtk_nav_title)
            // The default is 1, so a bar that does not set an icon type shows the close icon.
            val iconType = a.getInt(R.styleable.MTKNavigationBarLayout_mtk_nav_icon_type, 1)
            this.isHomeType = a.getBoolean(R.styleable.MTKNavigationBarLayout_mtk_nav_type_home, false)

            toolbar?.title = title
            if (isHomeType) {
                toolbar?.navigationIcon = context.getDrawable(R.drawable.mtk_common_ic_baseline_menu_24)
            } else {
                // icon type 1 shows a close icon, any other value a back arrow
                when (iconType) {
                    1 -> toolbar?.navigationIcon = context.getDrawable(R.drawable.mtk_common_ic_baseline_close_24)
                    else-> toolbar?.navigationIcon = context.getDrawable(R.drawable.mtk_common_ic_baseline_arrow_back_24)
                }
            }
            toolbar?.setNavigationIconTint(this.resources.getColor(R.color.base2TextColor))
            // Recycled only after every attribute read; the TypedArray must not be touched after
            // this call.
            a.recycle()
        }

        if (!isHomeType) {
            // The tap handler casts the context to Activity, so the view must be created with an
            // Activity context for taps to work.
            toolbar?.setNavigationOnClickListener {
                Util.addHaptic(it)
                (context as Activity).finish()
            }
        }
    }
    /**
     * The string "close" selects the close icon and any other string selects the back arrow; the
     * click listener is left unchanged.
     */
    fun setNavigationIcon(type: String) {
        when (type) {
            "close" -> this.toolbar?.navigationIcon = this.context.getDrawable(R.drawable.mtk_common_ic_baseline_close_24)
            else -> this.toolbar?.navigationIcon = this.context.getDrawable(R.drawable.mtk_common_ic_baseline_arrow_back_24)
        }
    }
    fun setTitleText(@StringRes string: Int) {
        val context = this.context
        if (context is AppCompatActivity) {
            context.supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        this.toolbar?.title = this.resources.getString(string)
    }
    fun setTitleText(string: String) {
        val context = this.context
        if (context is AppCompatActivity) {
            context.supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        this.toolbar?.title = string
    }

    /**
     * A progress of 0 hides the bar. Any other value shows it as determinate with no show
     * animation. For example, 40 is set with animation on API 24 and later, and without animation
     * below that.
     */
    fun setProgressIndicatorProgress(progress: Int) {
        Handler(Looper.getMainLooper()).post {
            if (progress == 0) {
                this.loadingIndicator?.visibility = View.GONE
            } else {
                this.loadingIndicator?.visibility = View.VISIBLE
                this.loadingIndicator?.isIndeterminate = false
                this.loadingIndicator?.showAnimationBehavior = BaseProgressIndicator.SHOW_NONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.loadingIndicator?.setProgress(progress, true)
                } else {
                    this.loadingIndicator?.setProgress(progress)
                }
            }
        }
    }
    /**
     * Does not reset isIndeterminate, so after setProgressIndicatorProgress has run, the indicator
     * stays determinate here.
     */
    fun showLoadingOnNavigationBar() {
        Handler(Looper.getMainLooper()).post {
            this.loadingIndicator?.visibility = View.VISIBLE
            this.loadingIndicator?.showAnimationBehavior = BaseProgressIndicator.SHOW_INWARD
            this.loadingIndicator?.show()
        }
    }
    fun hideLoadingOnNavigationBar() {
        Handler(Looper.getMainLooper()).post {
            this.loadingIndicator?.visibility = View.GONE
            this.loadingIndicator?.hide()
        }
    }
}
