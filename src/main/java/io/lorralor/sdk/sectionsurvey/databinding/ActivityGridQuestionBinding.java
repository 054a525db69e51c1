/*
 * Wraps the views of the grid question layout. inflate builds the layout without attaching, adds
 * the root to the parent when asked, and passes it to bind. bind looks up the submit button and
 * two linear containers in a fixed order. The root is kept for getRoot, and the three views are
 * exposed as public final fields.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import io.lorralor.sdk.sectionsurvey.R;

/** Holds the views of activity_grid_question; bind returns only when every required view is present. */
public final class ActivityGridQuestionBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final MaterialButton btnSubmit;

  public final LinearLayout llColumnContainer;

  public final LinearLayout llMainContainer;

  private ActivityGridQuestionBinding(LinearLayout rootView, MaterialButton btnSubmit, LinearLayout llColumnContainer, LinearLayout llMainContainer) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.llColumnContainer = llColumnContainer;
    this.llMainContainer = llMainContainer;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGridQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGridQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // An attachToParent of true requires a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_grid_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGridQuestionBinding bind(@NonNull View rootView) {
    // id always holds the most recently looked-up id, so after a break it is the first one not
    // found.
    int id;
    missingId: {
      id = R.id.btn_submit;
      MaterialButton btnSubmit = rootView.findViewById(id);
      if (btnSubmit == null) {
        // Breaking out skips the remaining lookups. If btn_submit is present and
        // ll_column_container is missing, ll_main_container is never searched and the message
        // names ll_column_container.
        break missingId;
      }

      id = R.id.ll_column_container;
      LinearLayout llColumnContainer = rootView.findViewById(id);
      if (llColumnContainer == null) {
        break missingId;
      }

      id = R.id.ll_main_container;
      LinearLayout llMainContainer = rootView.findViewById(id);
      if (llMainContainer == null) {
        break missingId;
      }

      return new ActivityGridQuestionBinding((LinearLayout) rootView, btnSubmit, llColumnContainer, llMainContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
