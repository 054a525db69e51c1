/*
 * Wraps the views of the video player layout. inflate builds the layout from the inflater, adds it
 * to a parent when asked, and hands the root to bind. bind finds the close button, circular
 * progress bar and video view, and fails at once when one is absent. Callers then reach those
 * views through the public final fields and the root through getRoot.
 */
package io.lorralor.sdk.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.VideoView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import io.lorralor.sdk.common.R;

/** Holds the views of mtk_video_player_view. */
public final class MtkVideoPlayerViewBinding implements ViewBinding {
  private final FrameLayout rootView;
  public final ImageButton closeButton;
  public final ProgressBar progressCircular;
  public final VideoView videoView;

  private MtkVideoPlayerViewBinding(FrameLayout rootView, ImageButton closeButton, ProgressBar progressCircular,
      VideoView videoView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.progressCircular = progressCircular;
    this.videoView = videoView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MtkVideoPlayerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MtkVideoPlayerViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater does not attach here, so the root gets the parent's layout params without being
    // added; the addView below does the attaching and needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.mtk_video_player_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MtkVideoPlayerViewBinding bind(@NonNull View rootView) {
    ImageButton closeButton = rootView.findViewById(R.id.close_button);
    ProgressBar progressCircular = rootView.findViewById(R.id.progress_circular);
    VideoView videoView = rootView.findViewById(R.id.video_view);
    // All three views are checked together, so the message names only the layout, not which view
    // is absent.
    if (closeButton == null || progressCircular == null || videoView == null) {
      throw new NullPointerException("Missing required view in mtk_video_player_view");
    }
    // The root must be a FrameLayout for this cast to succeed.
    return new MtkVideoPlayerViewBinding((FrameLayout) rootView, closeButton, progressCircular, videoView);
  }
}
