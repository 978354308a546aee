/*
 * Holds the views of the preference step row inflated from
 * item_guide_recipe_generating_step_preference: a done ImageView and a GuideRecipeSpinnerView
 * inside a LinearLayout root. Callers inflate through either inflate overload or call bind on an
 * existing view; both routes check that each required child exists before any binding is created.
 * A binding therefore never holds a null view, because a missing id ends in a NullPointerException
 * carrying that id's resource name.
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

public final class ItemGuideRecipeGeneratingStepPreferenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView recipeGeneratingPreferenceDone;

  @NonNull
  public final GuideRecipeSpinnerView recipeGeneratingPreferenceLoading;

  private ItemGuideRecipeGeneratingStepPreferenceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView recipeGeneratingPreferenceDone,
      @NonNull GuideRecipeSpinnerView recipeGeneratingPreferenceLoading) {
    this.rootView = rootView;
    this.recipeGeneratingPreferenceDone = recipeGeneratingPreferenceDone;
    this.recipeGeneratingPreferenceLoading = recipeGeneratingPreferenceLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGuideRecipeGeneratingStepPreferenceBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Shorthand for an unattached inflate with no parent; the caller adds getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGuideRecipeGeneratingStepPreferenceBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_guide_recipe_generating_step_preference, parent, false);
    // With attachToParent true and a null parent, this addView call throws, so true is only valid
    // when a parent is given.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGuideRecipeGeneratingStepPreferenceBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.recipeGeneratingPreferenceDone;
      // A null result means no view with this id was found under rootView.
      ImageView recipeGeneratingPreferenceDone = ViewBindings.findChildViewById(rootView, id);
      if (recipeGeneratingPreferenceDone == null) {
        break missingId;
      }

      id = R.id.recipeGeneratingPreferenceLoading;
      GuideRecipeSpinnerView recipeGeneratingPreferenceLoading = ViewBindings.findChildViewById(rootView, id);
      if (recipeGeneratingPreferenceLoading == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other view type fails this cast with
      // ClassCastException.
      return new ItemGuideRecipeGeneratingStepPreferenceBinding((LinearLayout) rootView,
          recipeGeneratingPreferenceDone, recipeGeneratingPreferenceLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
