/*
 * Wraps the print variant of a diet diary food row and keeps typed references to a plain food
 * image and two text views. inflate builds the row from its own layout resource and passes the
 * root to bind. bind can also wrap a row that was inflated elsewhere. All three children must be
 * present under the root, or bind throws before any instance exists, so the public fields are
 * never null.
 */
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

public final class ItemDietDiaryPrintFoodBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView foodImage;

  @NonNull
  public final TextView foodKcal;

  @NonNull
  public final TextView foodName;

  private ItemDietDiaryPrintFoodBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView foodImage, @NonNull TextView foodKcal, @NonNull TextView foodName) {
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
  public static ItemDietDiaryPrintFoodBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no attachment, and the root's layout attributes are not resolved against
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDietDiaryPrintFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is always inflated unattached, so bind below receives the row root itself. A true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_diet_diary_print_food, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDietDiaryPrintFoodBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id and is reported if that view is missing.
    int id;
    // The children are looked up in declaration order: image, kcal, then name. The first one not
    // found leaves this block at once.
    missingId: {
      id = R.id.foodImage;
      ImageView foodImage = ViewBindings.findChildViewById(rootView, id);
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

      // The root is cast to ConstraintLayout, and a layout with another root type makes this throw
      // ClassCastException.
      return new ItemDietDiaryPrintFoodBinding((ConstraintLayout) rootView, foodImage, foodKcal,
          foodName);
    }
    // The id left by the failed lookup is turned into a resource name, so the exception names the
    // exact child that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
