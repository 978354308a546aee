/*
 * Binds the popup_food_result_meal layout: a title, four option TextViews, a close ImageView and a
 * save TextView. inflate builds the tree and passes the root to bind. bind looks up each id in
 * order and builds the object only when all seven are found, otherwise it throws.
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

public final class PopupFoodResultMealBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The four option fields are plain TextViews, and nothing in this binding groups them or tracks
   * which one is chosen.
   */
  @NonNull
  public final TextView breakfastOption;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView dinnerOption;

  @NonNull
  public final TextView lunchOption;

  /**
   * Bound as TextView, not as a Button or ImageView like closeButton.
   */
  @NonNull
  public final TextView saveButton;

  @NonNull
  public final TextView snackOption;

  @NonNull
  public final TextView titleText;

  /**
   * Private and only called from bind, after every argument has been checked for null.
   */
  private PopupFoodResultMealBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView breakfastOption, @NonNull ImageView closeButton,
      @NonNull TextView dinnerOption, @NonNull TextView lunchOption, @NonNull TextView saveButton,
      @NonNull TextView snackOption, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.breakfastOption = breakfastOption;
    this.closeButton = closeButton;
    this.dinnerOption = dinnerOption;
    this.lunchOption = lunchOption;
    this.saveButton = saveButton;
    this.snackOption = snackOption;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFoodResultMealBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFoodResultMealBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so the returned root is the layout itself rather than parent. With
    // attachToParent true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.popup_food_result_meal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFoodResultMealBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each lookup stores its id first, so a break leaves the first absent id, in this
      // alphabetical order, ready for the message.
      id = R.id.breakfastOption;
      TextView breakfastOption = ViewBindings.findChildViewById(rootView, id);
      if (breakfastOption == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.dinnerOption;
      TextView dinnerOption = ViewBindings.findChildViewById(rootView, id);
      if (dinnerOption == null) {
        break missingId;
      }

      id = R.id.lunchOption;
      TextView lunchOption = ViewBindings.findChildViewById(rootView, id);
      if (lunchOption == null) {
        break missingId;
      }

      id = R.id.saveButton;
      TextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.snackOption;
      TextView snackOption = ViewBindings.findChildViewById(rootView, id);
      if (snackOption == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a ConstraintLayout, even though
      // all seven children were found.
      return new PopupFoodResultMealBinding((ConstraintLayout) rootView, breakfastOption,
          closeButton, dinnerOption, lunchOption, saveButton, snackOption, titleText);
    }
    // Same failure path as the other bindings: the id's resource name goes into a
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
