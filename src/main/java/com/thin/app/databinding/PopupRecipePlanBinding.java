/*
 * Binds the recipe plan popup to typed references, including the custom RecipePlanCurveView, the
 * recipe row, the start date text and the today and tomorrow tabs inside their container. The
 * inflate methods create the view tree from the layout resource and always finish through bind,
 * which locates each required child beneath the root before the private constructor stores them.
 * Because bind checks everything before constructing, a returned binding has all ten child fields
 * and the ConstraintLayout root non-null.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.home.RecipePlanCurveView;

public final class PopupRecipePlanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView confirmButton;

  /**
   * Holds the app's own RecipePlanCurveView, so the layout must declare that exact class, or a
   * subclass, under this ID.
   */
  @NonNull
  public final RecipePlanCurveView planCurve;

  @NonNull
  public final TextView recipeName;

  @NonNull
  public final ConstraintLayout recipeRow;

  @NonNull
  public final TextView startDateText;

  @NonNull
  public final LinearLayout startTabs;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView todayTab;

  @NonNull
  public final TextView tomorrowTab;

  private PopupRecipePlanBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeButton,
      @NonNull TextView confirmButton, @NonNull RecipePlanCurveView planCurve,
      @NonNull TextView recipeName, @NonNull ConstraintLayout recipeRow,
      @NonNull TextView startDateText, @NonNull LinearLayout startTabs, @NonNull TextView titleText,
      @NonNull TextView todayTab, @NonNull TextView tomorrowTab) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.planCurve = planCurve;
    this.recipeName = recipeName;
    this.recipeRow = recipeRow;
    this.startDateText = startDateText;
    this.startTabs = startTabs;
    this.titleText = titleText;
    this.todayTab = todayTab;
    this.tomorrowTab = tomorrowTab;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupRecipePlanBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without container layout
    // parameters; attaching it is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupRecipePlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view itself; parent serves only for layout parameters, and
    // addView below runs only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.popup_recipe_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupRecipePlanBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first records its ID in id, so a failed lookup breaks out with the exact ID to
    // report. Checks stop at the first miss: if closeButton and confirmButton exist but planCurve
    // does not, the error names planCurve and the remaining views are never looked up.
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.planCurve;
      // The unchecked generic return is cast on assignment, so if the layout places a different
      // view class under this ID, bind throws a ClassCastException here instead of reporting a
      // missing view.
      RecipePlanCurveView planCurve = ViewBindings.findChildViewById(rootView, id);
      if (planCurve == null) {
        break missingId;
      }

      id = R.id.recipeName;
      TextView recipeName = ViewBindings.findChildViewById(rootView, id);
      if (recipeName == null) {
        break missingId;
      }

      id = R.id.recipeRow;
      ConstraintLayout recipeRow = ViewBindings.findChildViewById(rootView, id);
      if (recipeRow == null) {
        break missingId;
      }

      id = R.id.startDateText;
      TextView startDateText = ViewBindings.findChildViewById(rootView, id);
      if (startDateText == null) {
        break missingId;
      }

      id = R.id.startTabs;
      LinearLayout startTabs = ViewBindings.findChildViewById(rootView, id);
      if (startTabs == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.todayTab;
      TextView todayTab = ViewBindings.findChildViewById(rootView, id);
      if (todayTab == null) {
        break missingId;
      }

      id = R.id.tomorrowTab;
      TextView tomorrowTab = ViewBindings.findChildViewById(rootView, id);
      if (tomorrowTab == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed, and the argument order must
      // match the constructor's parameter list, which follows the alphabetical field order.
      return new PopupRecipePlanBinding((ConstraintLayout) rootView, closeButton, confirmButton,
          planCurve, recipeName, recipeRow, startDateText, startTabs, titleText, todayTab,
          tomorrowTab);
    }
    // Runs only after a break; the resource name looked up for id makes the message identify the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
