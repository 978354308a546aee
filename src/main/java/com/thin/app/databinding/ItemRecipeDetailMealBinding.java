/*
 * Binds the views of item_recipe_detail_meal to typed fields: a LinearLayout holding a meal name,
 * calorie and macro texts, a meal image in a container, a food list and two swap buttons. inflate
 * builds the tree and passes it to bind. bind checks eleven child IDs in a fixed order and builds
 * the instance only if all are present. Unlike the other fields, mealRoot is not looked up: it is
 * the root view itself, so mealRoot and getRoot() return the same object.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.thin.app.R;

public final class ItemRecipeDetailMealBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This class only holds the reference to this container and never adds or removes its children.
   */
  @NonNull
  public final LinearLayout foodList;

  /**
   * Each macro text is bound by its own ID, apart from macroRow, so each one must be present in
   * the layout.
   */
  @NonNull
  public final TextView macroCarb;

  @NonNull
  public final TextView macroFat;

  @NonNull
  public final TextView macroProtein;

  @NonNull
  public final LinearLayout macroRow;

  @NonNull
  public final TextView mealCalories;

  @NonNull
  public final ShapeableImageView mealImage;

  @NonNull
  public final FrameLayout mealImageContainer;

  @NonNull
  public final TextView mealName;

  /**
   * The same object as rootView, taken from the cast in bind rather than from an ID lookup.
   */
  @NonNull
  public final LinearLayout mealRoot;

  /**
   * Both swap buttons are required: bind fails if either ID is absent from the layout.
   */
  @NonNull
  public final TextView swapMealButton;

  @NonNull
  public final TextView swapMealCompactButton;

  /**
   * Receives the root twice, as rootView and as mealRoot. Called only after every lookup
   * succeeded.
   */
  private ItemRecipeDetailMealBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout foodList, @NonNull TextView macroCarb, @NonNull TextView macroFat,
      @NonNull TextView macroProtein, @NonNull LinearLayout macroRow,
      @NonNull TextView mealCalories, @NonNull ShapeableImageView mealImage,
      @NonNull FrameLayout mealImageContainer, @NonNull TextView mealName,
      @NonNull LinearLayout mealRoot, @NonNull TextView swapMealButton,
      @NonNull TextView swapMealCompactButton) {
    this.rootView = rootView;
    this.foodList = foodList;
    this.macroCarb = macroCarb;
    this.macroFat = macroFat;
    this.macroProtein = macroProtein;
    this.macroRow = macroRow;
    this.mealCalories = mealCalories;
    this.mealImage = mealImage;
    this.mealImageContainer = mealImageContainer;
    this.mealName = mealName;
    this.mealRoot = mealRoot;
    this.swapMealButton = swapMealButton;
    this.swapMealCompactButton = swapMealCompactButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecipeDetailMealBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only shapes the root's layout params during inflation. Attaching is a separate
   * addView that needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static ItemRecipeDetailMealBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_recipe_detail_meal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecipeDetailMealBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID that was not found.
    int id;
    // Nine lookups run before the root cast and two after it. Whichever lookup fails first leaves
    // its ID in id when the block is left.
    missingId: {
      id = R.id.foodList;
      LinearLayout foodList = ViewBindings.findChildViewById(rootView, id);
      if (foodList == null) {
        break missingId;
      }

      id = R.id.macroCarb;
      TextView macroCarb = ViewBindings.findChildViewById(rootView, id);
      if (macroCarb == null) {
        break missingId;
      }

      id = R.id.macroFat;
      TextView macroFat = ViewBindings.findChildViewById(rootView, id);
      if (macroFat == null) {
        break missingId;
      }

      id = R.id.macroProtein;
      TextView macroProtein = ViewBindings.findChildViewById(rootView, id);
      if (macroProtein == null) {
        break missingId;
      }

      id = R.id.macroRow;
      LinearLayout macroRow = ViewBindings.findChildViewById(rootView, id);
      if (macroRow == null) {
        break missingId;
      }

      id = R.id.mealCalories;
      TextView mealCalories = ViewBindings.findChildViewById(rootView, id);
      if (mealCalories == null) {
        break missingId;
      }

      id = R.id.mealImage;
      ShapeableImageView mealImage = ViewBindings.findChildViewById(rootView, id);
      if (mealImage == null) {
        break missingId;
      }

      id = R.id.mealImageContainer;
      FrameLayout mealImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (mealImageContainer == null) {
        break missingId;
      }

      id = R.id.mealName;
      TextView mealName = ViewBindings.findChildViewById(rootView, id);
      if (mealName == null) {
        break missingId;
      }

      // The root is cast instead of searched for, because the child lookup searches beneath the
      // root. A root that is not a LinearLayout throws ClassCastException here, before the two
      // swap-button lookups run.
      LinearLayout mealRoot = (LinearLayout) rootView;

      id = R.id.swapMealButton;
      TextView swapMealButton = ViewBindings.findChildViewById(rootView, id);
      if (swapMealButton == null) {
        break missingId;
      }

      id = R.id.swapMealCompactButton;
      TextView swapMealCompactButton = ViewBindings.findChildViewById(rootView, id);
      if (swapMealCompactButton == null) {
        break missingId;
      }

      // rootView and mealRoot are passed as the same view, so both fields point at the outer
      // layout.
      return new ItemRecipeDetailMealBinding((LinearLayout) rootView, foodList, macroCarb, macroFat,
          macroProtein, macroRow, mealCalories, mealImage, mealImageContainer, mealName, mealRoot,
          swapMealButton, swapMealCompactButton);
    }
    // Reached only after a failed lookup. The cast at mealRoot throws its own exception and never
    // gets here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
