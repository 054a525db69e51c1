package io.lorralor.android.apptest

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** An ImageView of an image on the network: image(callback) downloads it, shows it and keeps it in image. */
class URLImageView(context: Context?, private val url: String) : ImageView(context) {
    var image: Bitmap? = null
        private set

    /** Calls back on the main thread with the image, or with the failure. */
    fun image(callback: (Bitmap?, Throwable?) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val result = withContext(Dispatchers.IO) {
                runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } ?: throw IllegalArgumentException("Not an image: $url") }
            }
            image = result.getOrNull()
            image?.let { setImageBitmap(it) }
            callback(image, result.exceptionOrNull())
        }
    }
}
