/*
 * Binds popup_food_library, a ConstraintLayout root with a close image, a foodLibraryEmptyIcon
 * image, a foodLibraryGrid RecyclerView, a ProgressBar and a status text view. The binding only
 * locates these views; which of them is shown is decided by whatever code holds the binding. Both
 * inflate methods end in bind, which builds an instance only after all five lookups succeed.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupFoodLibraryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView foodLibraryEmptyIcon;

  @NonNull
  public final RecyclerView foodLibraryGrid;

  @NonNull
  public final ProgressBar foodLibraryProgress;

  @NonNull
  public final TextView foodLibraryStatus;

  /**
   * Private; bind calls it only after every view has been found, so no field is null.
   */
  private PopupFoodLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull ImageView foodLibraryEmptyIcon,
      @NonNull RecyclerView foodLibraryGrid, @NonNull ProgressBar foodLibraryProgress,
      @NonNull TextView foodLibraryStatus) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.foodLibraryEmptyIcon = foodLibraryEmptyIcon;
    this.foodLibraryGrid = foodLibraryGrid;
    this.foodLibraryProgress = foodLibraryProgress;
    this.foodLibraryStatus = foodLibraryStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFoodLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFoodLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind receives the layout root. Attaching follows only on
    // request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.popup_food_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFoodLibraryBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // Lookups run closeButton, foodLibraryEmptyIcon, foodLibraryGrid, foodLibraryProgress,
    // foodLibraryStatus. If both the grid and the status view are missing, id stops at
    // R.id.foodLibraryGrid and the status view is never searched.
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.foodLibraryEmptyIcon;
      ImageView foodLibraryEmptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (foodLibraryEmptyIcon == null) {
        break missingId;
      }

      id = R.id.foodLibraryGrid;
      RecyclerView foodLibraryGrid = ViewBindings.findChildViewById(rootView, id);
      if (foodLibraryGrid == null) {
        break missingId;
      }

      id = R.id.foodLibraryProgress;
      ProgressBar foodLibraryProgress = ViewBindings.findChildViewById(rootView, id);
      if (foodLibraryProgress == null) {
        break missingId;
      }

      id = R.id.foodLibraryStatus;
      TextView foodLibraryStatus = ViewBindings.findChildViewById(rootView, id);
      if (foodLibraryStatus == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other class throws ClassCastException here
      // instead of the missing-view error.
      return new PopupFoodLibraryBinding((ConstraintLayout) rootView, closeButton,
          foodLibraryEmptyIcon, foodLibraryGrid, foodLibraryProgress, foodLibraryStatus);
    }
    // Reached only through a break. The message carries the resource name of the first missing
    // view, and the exception type matches the other bindings, so callers can handle a missing
    // view the same way everywhere.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
