/*
 * Wraps the distribution step row of item_guide_recipe_generating_step_distribution so code can
 * reach its done ImageView and its GuideRecipeSpinnerView without repeated lookups. Every path to
 * an instance runs through bind: the one-argument inflate delegates to the three-argument one,
 * which inflates the layout and passes its root to bind. The fields are final and set once in the
 * private constructor, so a binding always refers to the views it was built from.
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

public final class ItemGuideRecipeGeneratingStepDistributionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView recipeGeneratingDistributionDone;

  @NonNull
  public final GuideRecipeSpinnerView recipeGeneratingDistributionLoading;

  private ItemGuideRecipeGeneratingStepDistributionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView recipeGeneratingDistributionDone,
      @NonNull GuideRecipeSpinnerView recipeGeneratingDistributionLoading) {
    this.rootView = rootView;
    this.recipeGeneratingDistributionDone = recipeGeneratingDistributionDone;
    this.recipeGeneratingDistributionLoading = recipeGeneratingDistributionLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGuideRecipeGeneratingStepDistributionBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGuideRecipeGeneratingStepDistributionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used here only to build the root's layout params. Attaching is
    // done by hand below, so the returned view is the item root, not the parent.
    View root = inflater.inflate(R.layout.item_guide_recipe_generating_step_distribution, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGuideRecipeGeneratingStepDistributionBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.recipeGeneratingDistributionDone;
      ImageView recipeGeneratingDistributionDone = ViewBindings.findChildViewById(rootView, id);
      if (recipeGeneratingDistributionDone == null) {
        break missingId;
      }

      // Lookups run in field order, so if both views are absent the error names
      // recipeGeneratingDistributionDone, not this one.
      id = R.id.recipeGeneratingDistributionLoading;
      GuideRecipeSpinnerView recipeGeneratingDistributionLoading = ViewBindings.findChildViewById(rootView, id);
      if (recipeGeneratingDistributionLoading == null) {
        break missingId;
      }

      return new ItemGuideRecipeGeneratingStepDistributionBinding((LinearLayout) rootView,
          recipeGeneratingDistributionDone, recipeGeneratingDistributionLoading);
    }
    // When a break lands here, id still holds the lookup that failed; getResourceName turns it
    // into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
