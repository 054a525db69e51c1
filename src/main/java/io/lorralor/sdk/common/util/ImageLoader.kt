/*
 * Wraps the shared Universal Image Loader instance so callers can show a remote image in an
 * ImageView and follow its loading through plain Kotlin lambdas. Each call to get builds a new
 * wrapper, and its constructor sets up the shared loader with disk caching on before any load
 * runs. load then turns the lambdas into a library listener and passes the request to
 * displayImage.
 */
package io.lorralor.sdk.common.util

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.nostra13.universalimageloader.utils.L

class ImageLoader private constructor(context:Context) {
    private val imageLoader:com.nostra13.universalimageloader.core.ImageLoader =
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()

    companion object {
        fun get(context:Context):ImageLoader {
            return ImageLoader(context)
        }

        // Runs once, when the companion is first used, so library logging is already off before
        // the first wrapper configures the loader.
        init {
            L.writeLogs(false)
        }
    }

    init {
        val options:DisplayImageOptions = DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .build()

        val config = ImageLoaderConfiguration.Builder(context)
            .defaultDisplayImageOptions(options)
            .build()

        this.imageLoader.init(config)
    }

    fun load(url:String?, imageView: ImageView) {
        load(url, imageView, {}, {}, {})
    }

    fun load(
        url:String?,
        imageView: ImageView,
        onStarted: () -> Unit = {},
        onComplete: () -> Unit = {},
        onFailed: () -> Unit = {}
    ) {
        val listener = object : ImageLoadingListener {
            override fun onLoadingStarted(imageUri: String?, view: View?) {
                onStarted()
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                onFailed()
            }

            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                onComplete()
            }

            // A cancelled load calls none of the three lambdas, so a caller waiting on onComplete
            // or onFailed gets no call at all.
            override fun onLoadingCancelled(imageUri: String?, view: View?) {
            }
        }
        this.imageLoader.displayImage(url, imageView, listener)
    }

}
