/*
 * Binds the views of the button_container_for_section layout to typed fields: the previous, next,
 * skip and complete buttons, plus a loading spinner and its container. Inflate creates the layout
 * and hands the new root to bind, while bind alone works on an existing root. Either way every
 * required child must be present, or a NullPointerException names the first missing one. The root
 * itself serves as questionActionButtonContainer, so the layout's root must be a LinearLayout.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import io.lorralor.sdk.sectionsurvey.R;

public final class ButtonContainerForSectionBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final RelativeLayout buttonContainerLayout;

  public final MaterialButton completeButton;

  public final RelativeLayout completeButtonContainer;

  public final CircularProgressIndicator completeLoadingSpinner;

  public final LinearLayout completeLoadingSpinnerContainer;

  public final MaterialButton nextButton;

  public final MaterialButton prevButton;

  public final LinearLayout questionActionButtonContainer;

  public final MaterialButton skipButton;

  private ButtonContainerForSectionBinding(LinearLayout rootView,
      RelativeLayout buttonContainerLayout, MaterialButton completeButton,
      RelativeLayout completeButtonContainer, CircularProgressIndicator completeLoadingSpinner,
      LinearLayout completeLoadingSpinnerContainer, MaterialButton nextButton,
      MaterialButton prevButton, LinearLayout questionActionButtonContainer,
      MaterialButton skipButton) {
    this.rootView = rootView;
    this.buttonContainerLayout = buttonContainerLayout;
    this.completeButton = completeButton;
    this.completeButtonContainer = completeButtonContainer;
    this.completeLoadingSpinner = completeLoadingSpinner;
    this.completeLoadingSpinnerContainer = completeLoadingSpinnerContainer;
    this.nextButton = nextButton;
    this.prevButton = prevButton;
    this.questionActionButtonContainer = questionActionButtonContainer;
    this.skipButton = skipButton;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonContainerForSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's layout_ attributes have no parent
    // to build params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonContainerForSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches on its own; the explicit addView below does. This lets bind run on
    // the same root either way, and it means attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.button_container_for_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonContainerForSectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // The lookups run in this order, so when several views are absent the exception names the
    // first one here, for example button_container_layout before skip_button.
    missingId: {
      id = R.id.button_container_layout;
      RelativeLayout buttonContainerLayout = rootView.findViewById(id);
      if (buttonContainerLayout == null) {
        break missingId;
      }

      id = R.id.complete_button;
      MaterialButton completeButton = rootView.findViewById(id);
      if (completeButton == null) {
        break missingId;
      }

      id = R.id.complete_button_container;
      RelativeLayout completeButtonContainer = rootView.findViewById(id);
      if (completeButtonContainer == null) {
        break missingId;
      }

      id = R.id.complete_loading_spinner;
      CircularProgressIndicator completeLoadingSpinner = rootView.findViewById(id);
      if (completeLoadingSpinner == null) {
        break missingId;
      }

      id = R.id.complete_loading_spinner_container;
      LinearLayout completeLoadingSpinnerContainer = rootView.findViewById(id);
      if (completeLoadingSpinnerContainer == null) {
        break missingId;
      }

      id = R.id.next_button;
      MaterialButton nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.prev_button;
      MaterialButton prevButton = rootView.findViewById(id);
      if (prevButton == null) {
        break missingId;
      }

      // This cast does not update id and cannot break out of the block. A root of another type
      // throws ClassCastException instead of the missing-view error.
      LinearLayout questionActionButtonContainer = (LinearLayout) rootView;

      // skip_button is checked last, after the root cast, so a layout that lacks only this button
      // reaches the error with id set to skip_button.
      id = R.id.skip_button;
      MaterialButton skipButton = rootView.findViewById(id);
      if (skipButton == null) {
        break missingId;
      }

      return new ButtonContainerForSectionBinding((LinearLayout) rootView, buttonContainerLayout,
          completeButton, completeButtonContainer, completeLoadingSpinner,
          completeLoadingSpinnerContainer, nextButton, prevButton, questionActionButtonContainer,
          skipButton);
    }
    // Reached only through a break, when id holds the resource id of the view that was not found.
    // The name is resolved from the root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
