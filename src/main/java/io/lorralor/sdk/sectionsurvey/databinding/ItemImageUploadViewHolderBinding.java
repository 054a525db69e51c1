/*
 * Wraps the views of the image upload holder layout. inflate builds the root without attaching,
 * adds it to the parent when asked, and passes it to bind, which finds the image list container
 * and the MTKRoundCornerLayout upload button. bind throws, naming the first missing view, instead
 * of returning a binding with an absent field.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;

import io.lorralor.sdk.sectionsurvey.R;

/** Holds the views of item_image_upload_view_holder; bind returns only when every required view is present. */
public final class ItemImageUploadViewHolderBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout llImageList;

  public final MTKRoundCornerLayout uploadButton;

  private ItemImageUploadViewHolderBinding(LinearLayout rootView, LinearLayout llImageList, MTKRoundCornerLayout uploadButton) {
    this.rootView = rootView;
    this.llImageList = llImageList;
    this.uploadButton = uploadButton;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageUploadViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageUploadViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root; the explicit addView needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_image_upload_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageUploadViewHolderBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order, ll_image_list first and then upload_button; a missing list skips the
    // second lookup, and the message names ll_image_list.
    missingId: {
      id = R.id.ll_image_list;
      LinearLayout llImageList = rootView.findViewById(id);
      if (llImageList == null) {
        break missingId;
      }

      id = R.id.upload_button;
      MTKRoundCornerLayout uploadButton = rootView.findViewById(id);
      if (uploadButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ItemImageUploadViewHolderBinding((LinearLayout) rootView, llImageList, uploadButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
