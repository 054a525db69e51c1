/*
 * Wraps the info holder layout, which exposes no child views. inflate builds the root and adds it
 * to the parent when asked, and bind only casts the root to LinearLayout for getRoot.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.lorralor.sdk.sectionsurvey.R;

/** Holds the views of item_info_view_holder; bind returns only when every required view is present. */
public final class ItemInfoViewHolderBinding implements ViewBinding {
  private final LinearLayout rootView;

  private ItemInfoViewHolderBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInfoViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInfoViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // An attachToParent of true needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.item_info_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInfoViewHolderBinding bind(@NonNull View rootView) {
    // No lookup can fail here; a root that is not a LinearLayout fails the cast instead.
    return new ItemInfoViewHolderBinding((LinearLayout) rootView);
  }
}
