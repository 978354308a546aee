/*
 * Binds the eleven child views of a meal row from item_home_diet_meal under a ConstraintLayout
 * root. These are a dot and two timeline line views, a food frame with image, name and space, a
 * kcal row holding a HomeKcalTextView, and time and type labels. Inflation goes through inflate,
 * which always ends in bind. bind checks every child id in a fixed order and builds the binding
 * only after all eleven are found. The fields are final public references, so callers read views
 * straight off the binding instead of searching the tree again.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.home.HomeKcalTextView;

public final class ItemHomeDietMealBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so bind accepts any view class carrying this id.
   */
  @NonNull
  public final View mealDot;

  @NonNull
  public final FrameLayout mealFoodFrame;

  @NonNull
  public final ImageView mealFoodImage;

  @NonNull
  public final TextView mealFoodName;

  @NonNull
  public final Space mealFoodSpace;

  /**
   * A nested ConstraintLayout found by id, distinct from the private rootView.
   */
  @NonNull
  public final ConstraintLayout mealKcalRow;

  /**
   * Typed as HomeKcalTextView, so the view under this id in the layout must be of that class.
   */
  @NonNull
  public final HomeKcalTextView mealKcalText;

  @NonNull
  public final TextView mealTimeText;

  @NonNull
  public final View mealTimelineLine;

  @NonNull
  public final View mealTimelineTopLine;

  @NonNull
  public final TextView mealTypeText;

  private ItemHomeDietMealBinding(@NonNull ConstraintLayout rootView, @NonNull View mealDot,
      @NonNull FrameLayout mealFoodFrame, @NonNull ImageView mealFoodImage,
      @NonNull TextView mealFoodName, @NonNull Space mealFoodSpace,
      @NonNull ConstraintLayout mealKcalRow, @NonNull HomeKcalTextView mealKcalText,
      @NonNull TextView mealTimeText, @NonNull View mealTimelineLine,
      @NonNull View mealTimelineTopLine, @NonNull TextView mealTypeText) {
    this.rootView = rootView;
    this.mealDot = mealDot;
    this.mealFoodFrame = mealFoodFrame;
    this.mealFoodImage = mealFoodImage;
    this.mealFoodName = mealFoodName;
    this.mealFoodSpace = mealFoodSpace;
    this.mealKcalRow = mealKcalRow;
    this.mealKcalText = mealKcalText;
    this.mealTimeText = mealTimeText;
    this.mealTimelineLine = mealTimelineLine;
    this.mealTimelineTopLine = mealTimelineTopLine;
    this.mealTypeText = mealTypeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeDietMealBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeDietMealBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the item root, which bind needs; the parent, if any, supplies
    // layout params and is attached below.
    View root = inflater.inflate(R.layout.item_home_diet_meal, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeDietMealBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      // Checks run in field order and stop at the first miss. If both mealFoodName and
      // mealTypeText are absent, only mealFoodName is reported, and the later lookups never run.
      id = R.id.mealDot;
      View mealDot = ViewBindings.findChildViewById(rootView, id);
      if (mealDot == null) {
        break missingId;
      }

      id = R.id.mealFoodFrame;
      FrameLayout mealFoodFrame = ViewBindings.findChildViewById(rootView, id);
      if (mealFoodFrame == null) {
        break missingId;
      }

      id = R.id.mealFoodImage;
      ImageView mealFoodImage = ViewBindings.findChildViewById(rootView, id);
      if (mealFoodImage == null) {
        break missingId;
      }

      id = R.id.mealFoodName;
      TextView mealFoodName = ViewBindings.findChildViewById(rootView, id);
      if (mealFoodName == null) {
        break missingId;
      }

      id = R.id.mealFoodSpace;
      Space mealFoodSpace = ViewBindings.findChildViewById(rootView, id);
      if (mealFoodSpace == null) {
        break missingId;
      }

      id = R.id.mealKcalRow;
      // The generic result is cast on assignment, so a view of another class with this id fails
      // here with ClassCastException rather than returning null.
      ConstraintLayout mealKcalRow = ViewBindings.findChildViewById(rootView, id);
      if (mealKcalRow == null) {
        break missingId;
      }

      id = R.id.mealKcalText;
      HomeKcalTextView mealKcalText = ViewBindings.findChildViewById(rootView, id);
      if (mealKcalText == null) {
        break missingId;
      }

      id = R.id.mealTimeText;
      TextView mealTimeText = ViewBindings.findChildViewById(rootView, id);
      if (mealTimeText == null) {
        break missingId;
      }

      id = R.id.mealTimelineLine;
      View mealTimelineLine = ViewBindings.findChildViewById(rootView, id);
      if (mealTimelineLine == null) {
        break missingId;
      }

      id = R.id.mealTimelineTopLine;
      View mealTimelineTopLine = ViewBindings.findChildViewById(rootView, id);
      if (mealTimelineTopLine == null) {
        break missingId;
      }

      id = R.id.mealTypeText;
      TextView mealTypeText = ViewBindings.findChildViewById(rootView, id);
      if (mealTypeText == null) {
        break missingId;
      }

      // Every argument is non-null at this point; the root cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new ItemHomeDietMealBinding((ConstraintLayout) rootView, mealDot, mealFoodFrame,
          mealFoodImage, mealFoodName, mealFoodSpace, mealKcalRow, mealKcalText, mealTimeText,
          mealTimelineLine, mealTimelineTopLine, mealTypeText);
    }
    // id holds the failed lookup, and the message uses its resource name rather than the raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
