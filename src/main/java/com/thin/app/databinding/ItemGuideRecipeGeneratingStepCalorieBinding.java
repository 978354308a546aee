/*
 * Gives typed access to the two views of the calorie step row in
 * item_guide_recipe_generating_step_calorie: an ImageView for the done state and a
 * GuideRecipeSpinnerView for loading, under a LinearLayout root. Both inflate overloads end in
 * bind, and callers may also call bind on a view they inflated themselves. bind looks up each
 * required child by id in field order. It then either builds the binding, whose fields never
 * change, or throws naming the first id it could not find.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.guide.GuideRecipeSpinnerView;

public final class ItemGuideRecipeGeneratingStepCalorieBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView recipeGeneratingCalorieDone;

  @NonNull
  public final GuideRecipeSpinnerView recipeGeneratingCalorieLoading;

  private ItemGuideRecipeGeneratingStepCalorieBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView recipeGeneratingCalorieDone,
      @NonNull GuideRecipeSpinnerView recipeGeneratingCalorieLoading) {
    this.rootView = rootView;
    this.recipeGeneratingCalorieDone = recipeGeneratingCalorieDone;
    this.recipeGeneratingCalorieLoading = recipeGeneratingCalorieLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGuideRecipeGeneratingStepCalorieBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passing no parent leaves the item unattached, and its root layout attributes are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGuideRecipeGeneratingStepCalorieBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the item root rather than the parent, so bind gets the right
    // view, while the parent still supplies the layout params.
    View root = inflater.inflate(R.layout.item_guide_recipe_generating_step_calorie, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGuideRecipeGeneratingStepCalorieBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.recipeGeneratingCalorieDone;
      ImageView recipeGeneratingCalorieDone = ViewBindings.findChildViewById(rootView, id);
      if (recipeGeneratingCalorieDone == null) {
        break missingId;
      }

      id = R.id.recipeGeneratingCalorieLoading;
      GuideRecipeSpinnerView recipeGeneratingCalorieLoading = ViewBindings.findChildViewById(rootView, id);
      if (recipeGeneratingCalorieLoading == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new ItemGuideRecipeGeneratingStepCalorieBinding((LinearLayout) rootView,
          recipeGeneratingCalorieDone, recipeGeneratingCalorieLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
