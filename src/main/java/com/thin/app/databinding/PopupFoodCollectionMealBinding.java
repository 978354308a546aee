/*
 * Binds the popup_food_collection_meal layout, whose root is a ConstraintLayout, to references for
 * a close image, the breakfast, lunch, dinner and snack option texts, and a mealOptions
 * LinearLayout. Both inflate methods funnel into bind. bind checks the six ids in a fixed order,
 * then either builds the binding with all of them or throws naming the first absent one.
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

public final class PopupFoodCollectionMealBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView breakfastOption;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView dinnerOption;

  @NonNull
  public final TextView lunchOption;

  @NonNull
  public final LinearLayout mealOptions;

  @NonNull
  public final TextView snackOption;

  /**
   * Only bind calls this, after all six lookups have succeeded, so no field is ever null.
   */
  private PopupFoodCollectionMealBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView breakfastOption, @NonNull ImageView closeButton,
      @NonNull TextView dinnerOption, @NonNull TextView lunchOption,
      @NonNull LinearLayout mealOptions, @NonNull TextView snackOption) {
    this.rootView = rootView;
    this.breakfastOption = breakfastOption;
    this.closeButton = closeButton;
    this.dinnerOption = dinnerOption;
    this.lunchOption = lunchOption;
    this.mealOptions = mealOptions;
    this.snackOption = snackOption;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFoodCollectionMealBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFoodCollectionMealBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so parent, if given, only shapes the root's layout
    // parameters. Attaching happens in the next step, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.popup_food_collection_meal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFoodCollectionMealBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // Lookups run breakfastOption, closeButton, dinnerOption, lunchOption, mealOptions,
    // snackOption. If closeButton and snackOption are both missing, id ends as R.id.closeButton
    // and snackOption is never searched.
    missingId: {
      id = R.id.breakfastOption;
      TextView breakfastOption = ViewBindings.findChildViewById(rootView, id);
      if (breakfastOption == null) {
        break missingId;
      }

      id = R.id.closeButton;
      // R.id.closeButton is the same id that PopupFoodLibraryBinding looks up, but each search
      // covers only views under its own rootView.
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.dinnerOption;
      TextView dinnerOption = ViewBindings.findChildViewById(rootView, id);
      if (dinnerOption == null) {
        break missingId;
      }

      id = R.id.lunchOption;
      TextView lunchOption = ViewBindings.findChildViewById(rootView, id);
      if (lunchOption == null) {
        break missingId;
      }

      id = R.id.mealOptions;
      LinearLayout mealOptions = ViewBindings.findChildViewById(rootView, id);
      if (mealOptions == null) {
        break missingId;
      }

      id = R.id.snackOption;
      TextView snackOption = ViewBindings.findChildViewById(rootView, id);
      if (snackOption == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout; a root of any other class fails
      // here with ClassCastException.
      return new PopupFoodCollectionMealBinding((ConstraintLayout) rootView, breakfastOption,
          closeButton, dinnerOption, lunchOption, mealOptions, snackOption);
    }
    // id is always the view that stopped the block, converted to its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
