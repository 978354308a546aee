/*
 * Wraps one saved-food row whose root is a SwipeMenuLayout, with a card that shows the food image,
 * name and summary, plus add and delete buttons. inflate builds the row from its layout and passes
 * the root to bind. bind resolves all seven children by id in a fixed order and throws on the
 * first one that is absent. So every constructed binding has all of its fields non-null and tied
 * to the same row. The delete and add buttons sit in the same view tree as the card, so one
 * binding covers both the card and its buttons.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.thin.app.R;
import com.thin.app.core.ui.SwipeMenuLayout;

public final class ItemFoodCollectionBinding implements ViewBinding {
  /**
   * This is typed as SwipeMenuLayout rather than a generic ViewGroup, so getRoot gives callers
   * that type directly.
   */
  @NonNull
  private final SwipeMenuLayout rootView;

  @NonNull
  public final ImageView addButton;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final MaterialCardView foodCard;

  @NonNull
  public final ImageView foodImage;

  @NonNull
  public final FrameLayout foodImageContainer;

  @NonNull
  public final TextView foodName;

  @NonNull
  public final TextView foodSummary;

  private ItemFoodCollectionBinding(@NonNull SwipeMenuLayout rootView,
      @NonNull ImageView addButton, @NonNull ImageView deleteButton,
      @NonNull MaterialCardView foodCard, @NonNull ImageView foodImage,
      @NonNull FrameLayout foodImageContainer, @NonNull TextView foodName,
      @NonNull TextView foodSummary) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.deleteButton = deleteButton;
    this.foodCard = foodCard;
    this.foodImage = foodImage;
    this.foodImageContainer = foodImageContainer;
    this.foodName = foodName;
    this.foodSummary = foodSummary;
  }

  @Override
  @NonNull
  public SwipeMenuLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFoodCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the row detached, and its root layout attributes are ignored by the
    // inflater.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFoodCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached and only added to parent on request, so bind always starts
    // from the SwipeMenuLayout root. Asking to attach needs a non-null parent.
    View root = inflater.inflate(R.layout.item_food_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFoodCollectionBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id and is reported if that view is missing.
    int id;
    // The lookup order is addButton, deleteButton, foodCard, foodImage, foodImageContainer,
    // foodName, foodSummary. For example, if foodCard is absent, the first two are found,
    // foodCard's lookup fails, and the four after it are never searched.
    missingId: {
      id = R.id.addButton;
      ImageView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.foodCard;
      MaterialCardView foodCard = ViewBindings.findChildViewById(rootView, id);
      if (foodCard == null) {
        break missingId;
      }

      id = R.id.foodImage;
      ImageView foodImage = ViewBindings.findChildViewById(rootView, id);
      if (foodImage == null) {
        break missingId;
      }

      // foodImageContainer is a separate FrameLayout from foodImage, and both must exist under the
      // root.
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

      id = R.id.foodSummary;
      TextView foodSummary = ViewBindings.findChildViewById(rootView, id);
      if (foodSummary == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the inflated root really is a SwipeMenuLayout.
      return new ItemFoodCollectionBinding((SwipeMenuLayout) rootView, addButton, deleteButton,
          foodCard, foodImage, foodImageContainer, foodName, foodSummary);
    }
    // The failing id is resolved to its resource name, so in the foodCard example above the
    // message names foodCard.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
