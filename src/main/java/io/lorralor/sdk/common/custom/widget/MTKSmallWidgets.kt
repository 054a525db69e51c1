/*
 * Thin subclasses of the platform button, text view and image view for the SDK's layouts; only the
 * image view adds behavior, setting its scale and visibility and then handing its URL to
 * ImageLoader.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import io.lorralor.sdk.common.util.ImageLoader

/** The survey's confirm button. */
class MTKConfirmButton(context: Context, attrs: AttributeSet? = null) : Button(context, attrs)

/** The SDK's text view. */
class LorralorTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)

/** An attached image, loaded from its URL. */
class MTKAttachedImageView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    /**
     * Scale type and visibility are set before the load starts, so the image shows in the chosen
     * fit.
     */
    fun loadImageFrom(url: String, fitCenter: Boolean) {
        scaleType = if (fitCenter) ScaleType.FIT_CENTER else ScaleType.CENTER_CROP
        visibility = VISIBLE
        ImageLoader.get(context).load(url, this)
    }
}
