/*
 * Gives typed access to the view_recipe_meal_matching layout: three ImageViews, a ProgressBar and
 * the LinearLayout root. bind looks up four of these by id and throws naming the first one that is
 * missing. The fifth field, mealMatchingState, is not looked up but set to the root itself, so it
 * and getRoot() always return the same object.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class ViewRecipeMealMatchingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView matchingBanana;

  @NonNull
  public final ImageView matchingEgg;

  @NonNull
  public final ImageView matchingVegetable;

  @NonNull
  public final ProgressBar mealMatchingProgress;

  /**
   * The same object as rootView, so setting its visibility or changing its children affects the
   * whole inflated tree.
   */
  @NonNull
  public final LinearLayout mealMatchingState;

  private ViewRecipeMealMatchingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView matchingBanana, @NonNull ImageView matchingEgg,
      @NonNull ImageView matchingVegetable, @NonNull ProgressBar mealMatchingProgress,
      @NonNull LinearLayout mealMatchingState) {
    this.rootView = rootView;
    this.matchingBanana = matchingBanana;
    this.matchingEgg = matchingEgg;
    this.matchingVegetable = matchingVegetable;
    this.mealMatchingProgress = mealMatchingProgress;
    this.mealMatchingState = mealMatchingState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRecipeMealMatchingBinding inflate(@NonNull LayoutInflater inflater) {
    // The parent is null, so the root gets no layout parameters from its XML attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRecipeMealMatchingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so bind receives the root itself, which also becomes
    // mealMatchingState. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.view_recipe_meal_matching, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRecipeMealMatchingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Only four ids are checked, in order from matchingBanana to mealMatchingProgress. If
    // matchingEgg and mealMatchingProgress are both missing, matchingEgg is reported.
    missingId: {
      id = R.id.matchingBanana;
      ImageView matchingBanana = ViewBindings.findChildViewById(rootView, id);
      if (matchingBanana == null) {
        break missingId;
      }

      id = R.id.matchingEgg;
      ImageView matchingEgg = ViewBindings.findChildViewById(rootView, id);
      if (matchingEgg == null) {
        break missingId;
      }

      id = R.id.matchingVegetable;
      ImageView matchingVegetable = ViewBindings.findChildViewById(rootView, id);
      if (matchingVegetable == null) {
        break missingId;
      }

      id = R.id.mealMatchingProgress;
      ProgressBar mealMatchingProgress = ViewBindings.findChildViewById(rootView, id);
      if (mealMatchingProgress == null) {
        break missingId;
      }

      // There is no id lookup here, so this field can never trigger the missing-view exception. If
      // rootView is not a LinearLayout, this cast throws ClassCastException before the constructor
      // call makes the same cast.
      LinearLayout mealMatchingState = (LinearLayout) rootView;

      return new ViewRecipeMealMatchingBinding((LinearLayout) rootView, matchingBanana, matchingEgg,
          matchingVegetable, mealMatchingProgress, mealMatchingState);
    }
    // The failed id's package:type/entry name, for example ending in id/matchingEgg, goes into the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
