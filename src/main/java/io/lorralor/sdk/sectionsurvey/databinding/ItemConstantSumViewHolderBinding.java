/*
 * Wraps the views of the constant sum holder layout. inflate builds the root without attaching,
 * adds it to the parent when asked, and passes it to bind, which finds the container for the sum
 * cells and the total label. bind returns a binding only once both are found; otherwise it throws,
 * naming the missing view's resource.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.lorralor.sdk.sectionsurvey.R;

/** Holds the views of item_constant_sum_view_holder; bind returns only when every required view is present. */
public final class ItemConstantSumViewHolderBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout constantSumContainer;

  public final TextView tvTotalNumber;

  private ItemConstantSumViewHolderBinding(LinearLayout rootView, LinearLayout constantSumContainer, TextView tvTotalNumber) {
    this.rootView = rootView;
    this.constantSumContainer = constantSumContainer;
    this.tvTotalNumber = tvTotalNumber;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConstantSumViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConstantSumViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the layout params from the parent; the addView below then
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_constant_sum_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConstantSumViewHolderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.constant_sum_container;
      LinearLayout constantSumContainer = rootView.findViewById(id);
      if (constantSumContainer == null) {
        break missingId;
      }

      // This line is reached only if constant_sum_container was found; if tv_totalNumber is
      // missing, id still names it when the throw below reads it.
      id = R.id.tv_totalNumber;
      TextView tvTotalNumber = rootView.findViewById(id);
      if (tvTotalNumber == null) {
        break missingId;
      }

      return new ItemConstantSumViewHolderBinding((LinearLayout) rootView, constantSumContainer, tvTotalNumber);
    }
    // getResourceName turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
