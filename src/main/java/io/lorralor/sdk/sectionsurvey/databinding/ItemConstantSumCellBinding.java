/*
 * Wraps the views of the constant sum cell layout. inflate builds it without attaching, adds it to
 * the parent when asked, and hands the root to bind, which finds the number field and its prefix
 * and suffix labels. A missing view stops bind with an exception naming that view's resource, so a
 * returned binding always has all three fields set.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.lorralor.sdk.sectionsurvey.R;

/** Holds the views of item_constant_sum_cell; bind returns only when every required view is present. */
public final class ItemConstantSumCellBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final EditText evNumber;

  public final TextView tvPrefix;

  public final TextView tvSuffix;

  private ItemConstantSumCellBinding(LinearLayout rootView, EditText evNumber, TextView tvPrefix, TextView tvSuffix) {
    this.rootView = rootView;
    this.evNumber = evNumber;
    this.tvPrefix = tvPrefix;
    this.tvSuffix = tvSuffix;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConstantSumCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConstantSumCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout params without adding the view; an
    // attachToParent of true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_constant_sum_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConstantSumCellBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves its own id in id and jumps past the constructor to the throw
    // below. For example, a missing tv_prefix yields a message naming tv_prefix, and tv_suffix is
    // not searched.
    missingId: {
      id = R.id.ev_number;
      EditText evNumber = rootView.findViewById(id);
      if (evNumber == null) {
        break missingId;
      }

      id = R.id.tv_prefix;
      TextView tvPrefix = rootView.findViewById(id);
      if (tvPrefix == null) {
        break missingId;
      }

      id = R.id.tv_suffix;
      TextView tvSuffix = rootView.findViewById(id);
      if (tvSuffix == null) {
        break missingId;
      }

      return new ItemConstantSumCellBinding((LinearLayout) rootView, evNumber, tvPrefix, tvSuffix);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
