/*
 * Wraps the views of the video thumbnail layout, whose merge root has no view of its own. inflate
 * places the layout's children straight into the given parent, and bind then searches that parent
 * for the progress indicator, play button, thumbnail image and video view. The binding's root is
 * therefore the parent itself, and every lookup must succeed or bind throws.
 */
package io.lorralor.sdk.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import io.lorralor.sdk.common.R;

/** Holds the views of mtk_video_thumbnail_view, a merge layout inflated into its parent. */
public final class MtkVideoThumbnailViewBinding implements ViewBinding {
  private final View rootView;
  public final CircularProgressIndicator progressCircular;
  public final ImageView videoPlayButton;
  public final ImageView videoThumbnailView;
  public final VideoView videoThumbnailVideoView;

  private MtkVideoThumbnailViewBinding(View rootView, CircularProgressIndicator progressCircular,
      ImageView videoPlayButton, ImageView videoThumbnailView, VideoView videoThumbnailVideoView) {
    this.rootView = rootView;
    this.progressCircular = progressCircular;
    this.videoPlayButton = videoPlayButton;
    this.videoThumbnailView = videoThumbnailView;
    this.videoThumbnailVideoView = videoThumbnailVideoView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  /** The layout's root is a merge, so it always goes into the parent. */
  @NonNull
  public static MtkVideoThumbnailViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // Inflating with a parent and no attach flag adds the children to that parent, which a merge
    // layout requires.
    inflater.inflate(R.layout.mtk_video_thumbnail_view, parent);
    // bind gets the parent, so getRoot returns the caller's own ViewGroup rather than a new view.
    return bind(parent);
  }

  @NonNull
  public static MtkVideoThumbnailViewBinding bind(@NonNull View rootView) {
    CircularProgressIndicator progressCircular = rootView.findViewById(R.id.progress_circular);
    ImageView videoPlayButton = rootView.findViewById(R.id.video_play_button);
    ImageView videoThumbnailView = rootView.findViewById(R.id.video_thumbnail_view);
    VideoView videoThumbnailVideoView = rootView.findViewById(R.id.video_thumbnail_video_view);
    // One check covers all four views; if any is null, no binding is built and the exception names
    // only the layout.
    if (progressCircular == null || videoPlayButton == null || videoThumbnailView == null || videoThumbnailVideoView == null) {
      throw new NullPointerException("Missing required view in mtk_video_thumbnail_view");
    }
    return new MtkVideoThumbnailViewBinding(rootView, progressCircular, videoPlayButton, videoThumbnailView,
        videoThumbnailVideoView);
  }
}
