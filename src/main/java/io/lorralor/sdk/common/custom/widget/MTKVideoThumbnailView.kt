/*
 * Shows a play button over a video preview and opens the video when it is tapped. One overload
 * takes a ready thumbnail URL. The other takes only a video URL. For YouTube links it parses the
 * video id and loads that video's image from YouTube's image host; other URLs go into a VideoView.
 * setInteractions binds the play button, and the shared isYouTube flag, read at tap time, picks
 * between an external ACTION_VIEW intent and the in-app player. The most recent load therefore
 * decides the behavior.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import io.lorralor.sdk.common.databinding.MtkVideoThumbnailViewBinding
import io.lorralor.sdk.common.util.ImageLoader
import io.lorralor.sdk.common.util.MTKVideoPlayerActivity
import io.lorralor.sdk.common.util.Util

import java.util.regex.Pattern

class MTKVideoThumbnailView(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs) {
    val binding = MtkVideoThumbnailViewBinding.inflate(LayoutInflater.from(context), this, true)
    private val imageLoader = ImageLoader.get(context)
    private var isYouTube = false

    /**
     * This path always clears isYouTube, so a tap opens originalImageURL in
     * MTKVideoPlayerActivity; a null thumbnail URL leaves the previous image in place.
     */
    fun loadThumbnailFrom(thumbnailURLStr: String?, originalImageURL: String?) {
        this.visibility = View.VISIBLE
        isYouTube = false
        binding.progressCircular.hide()
        binding.progressCircular.visibility = View.GONE
        binding.videoPlayButton.visibility = View.VISIBLE
        binding.videoThumbnailView.visibility = View.VISIBLE

        thumbnailURLStr?.let { imageLoad(it) }

        setInteractions(originalImageURL)
    }

    fun loadThumbnailFrom(url: String?) {
        // A null url changes nothing, so the view keeps its earlier state.
        url?.let {
            this.visibility = View.VISIBLE
            binding.videoPlayButton.visibility = View.INVISIBLE
            binding.progressCircular.visibility = View.VISIBLE
            binding.progressCircular.show()

            if (url.contains("youtube.com") || url.contains("youtu.be")) {
                binding.progressCircular.hide()
                isYouTube = true
                val pattern = Pattern.compile("https?://(?:www\\.)?youtu(?:\\.be/|be\\.com/(?:watch\\?v=|v/|embed/|user/(?:[\\w#]+/)+))([^&#?\\n]+)")
                val matcher = pattern.matcher(url)
                var videoId: String? = null
                if (matcher.find()) {
                    videoId = matcher.group(1)!!
                    if (videoId.isBlank()) {
                        videoId = null
                    }

                    videoId?.let { vid ->
                        imageLoad("https://img.youtube.com/vi/${vid}/mqdefault.jpg")
                    }
                }
                binding.videoPlayButton.visibility = View.VISIBLE
                setInteractions(url)
            } else {
                isYouTube = false
                binding.videoThumbnailVideoView.visibility = View.VISIBLE
                binding.videoThumbnailView.visibility = View.GONE
                binding.videoThumbnailVideoView.setVideoURI(Uri.parse(url))
                // The play button and its click handler appear only once the video is prepared;
                // until then the spinner stays visible.
                binding.videoThumbnailVideoView.setOnPreparedListener {
                    binding.videoPlayButton.visibility = View.VISIBLE
                    binding.progressCircular.visibility = View.GONE
                    // Seeks to 100 ms so the view shows a frame from that point.
                    it.seekTo(100)

                    setInteractions(url)
                }
            }
        }

    }

    private fun setInteractions(url: String?) {
        url?.let {
            // The URI is parsed once, when binding; a null url leaves any earlier listener in
            // place.
            val uri = Uri.parse(url)
            binding.videoPlayButton.setOnClickListener {
                Util.addHaptic(it)
                if (isYouTube) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = uri
                    ContextCompat.startActivity(context, intent, null)
                } else {
                    val intent = Intent(context, MTKVideoPlayerActivity::class.java)
                    // The in-app player receives the raw URL under the "uriString" extra.
                    intent.putExtra("uriString", url)
                    context.startActivity(intent)
                }
            }
        }

    }

    private fun imageLoad(uri: String) {
        imageLoader.load(uri, binding.videoThumbnailView)
    }
}
