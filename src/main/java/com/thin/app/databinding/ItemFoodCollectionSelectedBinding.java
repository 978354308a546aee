package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

/**
 * Wraps one row in the list of selected saved foods. The row shows a delete button, a food image,
 * a name and a weight under a ConstraintLayout root. inflate builds the row from its layout and
 * hands the root to bind. bind looks up the four children by id in turn and aborts on the first
 * one that is missing. A finished binding therefore always holds four non-null views from the same
 * row, for the caller to fill in and wire up.
 */
public final class ItemFoodCollectionSelectedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final ImageView foodImage;

  @NonNull
  public final TextView foodName;

  @NonNull
  public final TextView foodWeight;

  private ItemFoodCollectionSelectedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView deleteButton, @NonNull ImageView foodImage, @NonNull TextView foodName,
      @NonNull TextView foodWeight) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.foodImage = foodImage;
    this.foodName = foodName;
    this.foodWeight = foodWeight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFoodCollectionSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the row is inflated detached and its root layout attributes are not
    // resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFoodCollectionSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated with attach false so the root passed to bind is the row itself. A true
    // attachToParent then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_food_collection_selected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFoodCollectionSelectedBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id and is reported if that view is missing.
    int id;
    // The lookups run deleteButton, foodImage, foodName, foodWeight. If foodName is missing, for
    // example, foodWeight is never searched, and the error names foodName.
    missingId: {
      id = R.id.deleteButton;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.foodImage;
      ImageView foodImage = ViewBindings.findChildViewById(rootView, id);
      if (foodImage == null) {
        break missingId;
      }

      id = R.id.foodName;
      TextView foodName = ViewBindings.findChildViewById(rootView, id);
      if (foodName == null) {
        break missingId;
      }

      id = R.id.foodWeight;
      TextView foodWeight = ViewBindings.findChildViewById(rootView, id);
      if (foodWeight == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException if the layout root has a different
      // type.
      return new ItemFoodCollectionSelectedBinding((ConstraintLayout) rootView, deleteButton,
          foodImage, foodName, foodWeight);
    }
    // The id left by the failed lookup becomes a readable resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
