/*
 * Wraps one entry of the food library list, a LinearLayout that holds an image and a name. inflate
 * creates the entry from its layout and passes the root to bind. bind finds both children by id
 * and throws if either is missing, so a built binding always exposes both views as non-null.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class ItemFoodLibraryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView foodLibraryImage;

  @NonNull
  public final TextView foodLibraryName;

  private ItemFoodLibraryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView foodLibraryImage, @NonNull TextView foodLibraryName) {
    this.rootView = rootView;
    this.foodLibraryImage = foodLibraryImage;
    this.foodLibraryName = foodLibraryName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFoodLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the entry is created detached and its root layout attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFoodLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating, so bind receives the entry root and not the
    // parent. Setting attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.item_food_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFoodLibraryBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id and is reported if that view is missing.
    int id;
    // foodLibraryImage is resolved before foodLibraryName, and the name is not searched if the
    // image lookup fails.
    missingId: {
      id = R.id.foodLibraryImage;
      ImageView foodLibraryImage = ViewBindings.findChildViewById(rootView, id);
      if (foodLibraryImage == null) {
        break missingId;
      }

      id = R.id.foodLibraryName;
      TextView foodLibraryName = ViewBindings.findChildViewById(rootView, id);
      if (foodLibraryName == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new ItemFoodLibraryBinding((LinearLayout) rootView, foodLibraryImage, foodLibraryName);
    }
    // The exception names the resource of the child whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
