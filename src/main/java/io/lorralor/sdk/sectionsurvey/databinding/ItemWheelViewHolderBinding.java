/*
 * Wraps the views of the wheel holder layout. inflate builds the root without attaching, adds it
 * to the parent when asked, and passes it to bind, which finds the wheel container and the answer
 * label. Only a binding with both views is returned; if one is missing, bind throws with that
 * view's resource name.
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

/** Holds the views of item_wheel_view_holder; bind returns only when every required view is present. */
public final class ItemWheelViewHolderBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout llWheel;

  public final TextView tvAnswer;

  private ItemWheelViewHolderBinding(LinearLayout rootView, LinearLayout llWheel, TextView tvAnswer) {
    this.rootView = rootView;
    this.llWheel = llWheel;
    this.tvAnswer = tvAnswer;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWheelViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWheelViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, the parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.item_wheel_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWheelViewHolderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ll_wheel;
      LinearLayout llWheel = rootView.findViewById(id);
      if (llWheel == null) {
        break missingId;
      }

      // This line is reached only after ll_wheel is found; a missing tv_answer leaves its id in id
      // for the message below.
      id = R.id.tv_answer;
      TextView tvAnswer = rootView.findViewById(id);
      if (tvAnswer == null) {
        break missingId;
      }

      return new ItemWheelViewHolderBinding((LinearLayout) rootView, llWheel, tvAnswer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
