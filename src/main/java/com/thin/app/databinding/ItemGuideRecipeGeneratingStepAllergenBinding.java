/*
 * Wraps the allergen step row shown while a guide recipe is being generated. The row is a
 * LinearLayout that holds a done icon and a GuideRecipeSpinnerView loading indicator. inflate
 * builds the row from its layout and passes the root to bind. bind finds both children by id and
 * throws if either is absent, so a binding always has both the done view and the loading view.
 * Callers can then switch between the two states of the step through the two fields.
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

public final class ItemGuideRecipeGeneratingStepAllergenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView recipeGeneratingAllergenDone;

  @NonNull
  public final GuideRecipeSpinnerView recipeGeneratingAllergenLoading;

  private ItemGuideRecipeGeneratingStepAllergenBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView recipeGeneratingAllergenDone,
      @NonNull GuideRecipeSpinnerView recipeGeneratingAllergenLoading) {
    this.rootView = rootView;
    this.recipeGeneratingAllergenDone = recipeGeneratingAllergenDone;
    this.recipeGeneratingAllergenLoading = recipeGeneratingAllergenLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGuideRecipeGeneratingStepAllergenBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the row is inflated detached and its root layout attributes are not
    // resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGuideRecipeGeneratingStepAllergenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is always inflated with attach false, so bind receives the row root. If
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_guide_recipe_generating_step_allergen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGuideRecipeGeneratingStepAllergenBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id and is reported if that view is missing.
    int id;
    // The done icon is looked up before the spinner. If the icon is missing, the spinner is never
    // searched.
    missingId: {
      id = R.id.recipeGeneratingAllergenDone;
      ImageView recipeGeneratingAllergenDone = ViewBindings.findChildViewById(rootView, id);
      if (recipeGeneratingAllergenDone == null) {
        break missingId;
      }

      id = R.id.recipeGeneratingAllergenLoading;
      // The lookup result is typed as GuideRecipeSpinnerView, so a view with this id but a
      // different class fails at the assignment with ClassCastException, not with the missing-view
      // error.
      GuideRecipeSpinnerView recipeGeneratingAllergenLoading = ViewBindings.findChildViewById(rootView, id);
      if (recipeGeneratingAllergenLoading == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the row root is a LinearLayout.
      return new ItemGuideRecipeGeneratingStepAllergenBinding((LinearLayout) rootView,
          recipeGeneratingAllergenDone, recipeGeneratingAllergenLoading);
    }
    // The resource name of the failed id goes into the exception, so the message tells which of
    // the two children was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
