/*
 * Full-screen video player that streams the address passed in the "uriString" intent extra through
 * a VideoView with a system MediaController. A spinner shows from creation until the first video
 * frame renders. The close button is visible only while the media controller is attached to the
 * window. Both that button and back navigation stop playback before the activity finishes.
 */
package io.lorralor.sdk.common.util

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import androidx.appcompat.app.AppCompatActivity
import io.lorralor.sdk.common.databinding.MtkVideoPlayerViewBinding

class MTKVideoPlayerActivity: AppCompatActivity(), View.OnAttachStateChangeListener {
    lateinit var binding: MtkVideoPlayerViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MtkVideoPlayerViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.progressCircular.visibility = View.VISIBLE

        val urlString = intent.getStringExtra("uriString")
        val mediaController = MediaController(this)
        mediaController.setAnchorView(binding.videoView)
        val uri: Uri = Uri.parse(urlString)
        binding.videoView.setMediaController(mediaController)
        binding.videoView.setVideoURI(uri)
        binding.videoView.requestFocus()
        binding.videoView.start()

        // Only the first-rendered-frame event hides the spinner, and returning false reports every
        // info event as not handled.
        binding.videoView.setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                binding.progressCircular.visibility = View.GONE
            }
            false
        }

        // user can close by tapping close button
        mediaController.addOnAttachStateChangeListener(this)
        binding.closeButton.setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        // Playback is stopped and the view hidden before finishing, so the video neither keeps
        // playing nor stays visible during the exit.
        binding.videoView.stopPlayback()
        binding.videoView.clearFocus()
        binding.videoView.visibility = View.GONE
        finish()
        super.onBackPressed()
    }

    override fun onViewAttachedToWindow(p0: View) {
        binding.closeButton.visibility = View.VISIBLE
    }

    override fun onViewDetachedFromWindow(p0: View) {
        binding.closeButton.visibility = View.GONE
    }
}
