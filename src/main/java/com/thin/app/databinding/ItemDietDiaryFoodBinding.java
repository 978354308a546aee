/*
 * Wraps one diet diary food row layout and keeps typed references to its outline food image and
 * its two text views. inflate builds the row from its layout resource and then hands the new root
 * to bind. bind can also be called on a row that is already inflated, such as a recycled item
 * view. bind finds every child before it builds the object, so each public field is set once in
 * the constructor and is never null after that.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.diet.FoodOutlineImageView;

public final class ItemDietDiaryFoodBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FoodOutlineImageView foodImage;

  @NonNull
  public final TextView foodKcal;

  @NonNull
  public final TextView foodName;

  private ItemDietDiaryFoodBinding(@NonNull ConstraintLayout rootView,
      @NonNull FoodOutlineImageView foodImage, @NonNull TextView foodKcal,
      @NonNull TextView foodName) {
    this.rootView = rootView;
    this.foodImage = foodImage;
    this.foodKcal = foodKcal;
    this.foodName = foodName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDietDiaryFoodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDietDiaryFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching is
    // done by the explicit addView below, so bind always gets the row root and not the parent. A
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_diet_diary_food, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDietDiaryFoodBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id and is reported if that view is missing.
    int id;
    // Each lookup stops at the first child that is not found, so later children are never searched
    // after a miss.
    missingId: {
      id = R.id.foodImage;
      FoodOutlineImageView foodImage = ViewBindings.findChildViewById(rootView, id);
      if (foodImage == null) {
        break missingId;
      }

      id = R.id.foodKcal;
      TextView foodKcal = ViewBindings.findChildViewById(rootView, id);
      if (foodKcal == null) {
        break missingId;
      }

      id = R.id.foodName;
      TextView foodName = ViewBindings.findChildViewById(rootView, id);
      if (foodName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a ConstraintLayout.
      return new ItemDietDiaryFoodBinding((ConstraintLayout) rootView, foodImage, foodKcal,
          foodName);
    }
    // getResourceName turns the numeric id into its readable resource name for the message. For
    // example, a missing foodKcal reports the foodKcal entry, and foodName is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
