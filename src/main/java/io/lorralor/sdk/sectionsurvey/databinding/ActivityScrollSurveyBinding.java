/*
 * Binds the views of the activity_scroll_survey layout to typed fields, so callers can reach the
 * confirm button, survey navigation bar, cell list, toolbar, pager and root without repeated
 * lookups. Callers either inflate the layout, which then runs bind on the new root, or call bind
 * on a root that is already inflated. Bind fails with a NullPointerException that names the first
 * required view it cannot find.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import io.lorralor.sdk.common.custom.widget.MTKConfirmButton;
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sdk.sectionsurvey.R;
import io.lorralor.sdk.sectionsurvey.ui.MTKSurveyNavigationBar;

public final class ActivityScrollSurveyBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final MTKConfirmButton btnConfirm;

  public final MTKSurveyNavigationBar navigationButtons;

  public final RecyclerView rvCellList;

  public final MTKNavigationBarLayout toolbarLayout;

  public final ViewPager2 viewPager;

  /**
   * Same object as rootView, exposed publicly under the layout's root id.
   */
  public final ConstraintLayout viewRoot;

  private ActivityScrollSurveyBinding(ConstraintLayout rootView,
      MTKConfirmButton btnConfirm, MTKSurveyNavigationBar navigationButtons,
      RecyclerView rvCellList, MTKNavigationBarLayout toolbarLayout, ViewPager2 viewPager,
      ConstraintLayout viewRoot) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.navigationButtons = navigationButtons;
    this.rvCellList = rvCellList;
    this.toolbarLayout = toolbarLayout;
    this.viewPager = viewPager;
    this.viewRoot = viewRoot;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScrollSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScrollSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done separately below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_scroll_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScrollSurveyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // Each failed lookup breaks out of this block with id still set to that view's id, and only
    // when all five views are found does the block return.
    missingId: {
      id = R.id.btn_confirm;
      MTKConfirmButton btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.navigation_buttons;
      MTKSurveyNavigationBar navigationButtons = rootView.findViewById(id);
      if (navigationButtons == null) {
        break missingId;
      }

      id = R.id.rv_cell_list;
      RecyclerView rvCellList = rootView.findViewById(id);
      if (rvCellList == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      MTKNavigationBarLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so bind expects a ConstraintLayout root and
      // otherwise throws ClassCastException.
      ConstraintLayout viewRoot = (ConstraintLayout) rootView;

      return new ActivityScrollSurveyBinding((ConstraintLayout) rootView, btnConfirm,
          navigationButtons, rvCellList, toolbarLayout, viewPager, viewRoot);
    }
    // getResourceName turns the numeric id into its package:type/entry resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
