/*
 * Holds typed references to the views of item_recipe_detail_food: a name, a detail text, an image
 * with its container, and a swap button. inflate creates the tree from that layout and hands it to
 * bind. bind confirms that all five children exist, then builds the instance around a
 * ConstraintLayout root. A failed lookup ends binding with an exception that names the view, so a
 * partly filled binding is never returned.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class ItemRecipeDetailFoodBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView foodDetail;

  @NonNull
  public final ImageView foodImage;

  /**
   * Looked up separately from foodImage, so the layout must hold both the image and its container,
   * each under its own ID.
   */
  @NonNull
  public final FrameLayout foodImageContainer;

  @NonNull
  public final TextView foodName;

  @NonNull
  public final ImageView swapFoodButton;

  /**
   * Reached only from bind, after all five views were found.
   */
  private ItemRecipeDetailFoodBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView foodDetail, @NonNull ImageView foodImage,
      @NonNull FrameLayout foodImageContainer, @NonNull TextView foodName,
      @NonNull ImageView swapFoodButton) {
    this.rootView = rootView;
    this.foodDetail = foodDetail;
    this.foodImage = foodImage;
    this.foodImageContainer = foodImageContainer;
    this.foodName = foodName;
    this.swapFoodButton = swapFoodButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecipeDetailFoodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated with the parent for layout params but not attached. addView then attaches
   * it only when asked, which needs a non-null parent.
   */
  @NonNull
  public static ItemRecipeDetailFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_recipe_detail_food, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecipeDetailFoodBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID that was not found.
    int id;
    // Checks run in the order foodDetail, foodImage, foodImageContainer, foodName, swapFoodButton.
    // A break leaves id at the first view that was absent.
    missingId: {
      id = R.id.foodDetail;
      TextView foodDetail = ViewBindings.findChildViewById(rootView, id);
      if (foodDetail == null) {
        break missingId;
      }

      id = R.id.foodImage;
      ImageView foodImage = ViewBindings.findChildViewById(rootView, id);
      if (foodImage == null) {
        break missingId;
      }

      id = R.id.foodImageContainer;
      FrameLayout foodImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (foodImageContainer == null) {
        break missingId;
      }

      id = R.id.foodName;
      TextView foodName = ViewBindings.findChildViewById(rootView, id);
      if (foodName == null) {
        break missingId;
      }

      id = R.id.swapFoodButton;
      ImageView swapFoodButton = ViewBindings.findChildViewById(rootView, id);
      if (swapFoodButton == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException if the tree's root is of another
      // class.
      return new ItemRecipeDetailFoodBinding((ConstraintLayout) rootView, foodDetail, foodImage,
          foodImageContainer, foodName, swapFoodButton);
    }
    // Turns the ID left by the break into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
