/*
 * Gives typed, named access to the views of the activity_generated_recipe layout, so callers never
 * look them up by id themselves. A binding comes from an inflate overload, which inflates the
 * layout and hands its root to bind, or from calling bind directly on a tree inflated elsewhere.
 * bind searches below the root for each required id in a fixed order and builds the object only
 * when all of them are found. Otherwise it throws with the name of the first id it could not find.
 * Each call yields a new object whose fields all point into the one tree it was given.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.home.CompatBlurFrameLayout;
import com.thin.app.home.RecipeNutritionView;

/**
 * All fields are final and set only by the private constructor, which bind calls only after every
 * lookup succeeded, so no instance ever holds a partial set of views.
 */
public final class ActivityGeneratedRecipeBinding implements ViewBinding {
  /**
   * The root of the bound tree, exposed only through getRoot; bind casts it to ConstraintLayout
   * before storing it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field holds the view found under the id of the same name; none is ever null,
   * because bind throws instead of building an instance with a missing view.
   */
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView carbLabel;

  @NonNull
  public final TextView carbValue;

  @NonNull
  public final TextView consumptionValue;

  @NonNull
  public final HorizontalScrollView dayTabScroll;

  @NonNull
  public final LinearLayout dayTabs;

  @NonNull
  public final LinearLayout differenceColumn;

  @NonNull
  public final TextView differenceLabel;

  @NonNull
  public final TextView differenceValue;

  @NonNull
  public final TextView fatLabel;

  @NonNull
  public final TextView fatValue;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final LinearLayout intakeColumn;

  @NonNull
  public final TextView intakeLabel;

  @NonNull
  public final TextView intakeValue;

  @NonNull
  public final LinearLayout mealList;

  @NonNull
  public final TextView navTitle;

  @NonNull
  public final ConstraintLayout nutritionCard;

  /**
   * This is an app view class, so bind accepts this id only if the view under it is a
   * RecipeNutritionView or a subclass, because the assignment there casts to this type.
   */
  @NonNull
  public final RecipeNutritionView nutritionChart;

  @NonNull
  public final TextView nutritionTitle;

  @NonNull
  public final LinearLayout preferenceTags;

  @NonNull
  public final CompatBlurFrameLayout premiumContent;

  @NonNull
  public final TextView proteinLabel;

  @NonNull
  public final TextView proteinValue;

  @NonNull
  public final LinearLayout regenerateButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView setRecipeButton;

  @NonNull
  public final LinearLayout statsCard;

  @NonNull
  public final TextView stepText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final ImageView vipUnlockBanner;

  /**
   * Arguments are positional and match the field order, which is also the order of the lookups in
   * bind, so adding or removing a view means changing the fields, this signature and the call in
   * bind together.
   */
  private ActivityGeneratedRecipeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull TextView carbLabel, @NonNull TextView carbValue,
      @NonNull TextView consumptionValue, @NonNull HorizontalScrollView dayTabScroll,
      @NonNull LinearLayout dayTabs, @NonNull LinearLayout differenceColumn,
      @NonNull TextView differenceLabel, @NonNull TextView differenceValue,
      @NonNull TextView fatLabel, @NonNull TextView fatValue, @NonNull TextView headerTitle,
      @NonNull LinearLayout intakeColumn, @NonNull TextView intakeLabel,
      @NonNull TextView intakeValue, @NonNull LinearLayout mealList, @NonNull TextView navTitle,
      @NonNull ConstraintLayout nutritionCard, @NonNull RecipeNutritionView nutritionChart,
      @NonNull TextView nutritionTitle, @NonNull LinearLayout preferenceTags,
      @NonNull CompatBlurFrameLayout premiumContent, @NonNull TextView proteinLabel,
      @NonNull TextView proteinValue, @NonNull LinearLayout regenerateButton,
      @NonNull NestedScrollView scrollView, @NonNull TextView setRecipeButton,
      @NonNull LinearLayout statsCard, @NonNull TextView stepText,
      @NonNull TextView subtitleText, @NonNull ConstraintLayout topBar,
      @NonNull ImageView vipUnlockBanner) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.carbLabel = carbLabel;
    this.carbValue = carbValue;
    this.consumptionValue = consumptionValue;
    this.dayTabScroll = dayTabScroll;
    this.dayTabs = dayTabs;
    this.differenceColumn = differenceColumn;
    this.differenceLabel = differenceLabel;
    this.differenceValue = differenceValue;
    this.fatLabel = fatLabel;
    this.fatValue = fatValue;
    this.headerTitle = headerTitle;
    this.intakeColumn = intakeColumn;
    this.intakeLabel = intakeLabel;
    this.intakeValue = intakeValue;
    this.mealList = mealList;
    this.navTitle = navTitle;
    this.nutritionCard = nutritionCard;
    this.nutritionChart = nutritionChart;
    this.nutritionTitle = nutritionTitle;
    this.preferenceTags = preferenceTags;
    this.premiumContent = premiumContent;
    this.proteinLabel = proteinLabel;
    this.proteinValue = proteinValue;
    this.regenerateButton = regenerateButton;
    this.scrollView = scrollView;
    this.setRecipeButton = setRecipeButton;
    this.statsCard = statsCard;
    this.stepText = stepText;
    this.subtitleText = subtitleText;
    this.topBar = topBar;
    this.vipUnlockBanner = vipUnlockBanner;
  }

  /**
   * Returns the exact view that bind received, already typed as ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root gets no layout
   * params from a container and the caller must place it.
   */
  @NonNull
  public static ActivityGeneratedRecipeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is allowed only with attachToParent false, since true calls addView on it.
   */
  @NonNull
  public static ActivityGeneratedRecipeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. A non-null parent still lets LayoutInflater build the
    // root's layout params from it, and inflate then returns the layout's own root rather than
    // parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.activity_generated_recipe, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so if a required view is missing, the new tree is already
      // in parent when the exception is thrown.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs a ConstraintLayout root with all thirty-two ids somewhere below it;
   * ViewBindings.findChildViewById looks through the root's children and their descendants but
   * never matches the root itself.
   */
  @NonNull
  public static ActivityGeneratedRecipeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is set before each lookup, so after a break it still names the one that failed. Lookups
    // run in the alphabetical order of the field names, so when several views are missing only the
    // first of them in that order is reported.
    missingId: {
      id = R.id.backButton;
      // Returns null when no descendant carries this id, which ends the block at once; later ids
      // are not looked up.
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.carbLabel;
      TextView carbLabel = ViewBindings.findChildViewById(rootView, id);
      if (carbLabel == null) {
        break missingId;
      }

      id = R.id.carbValue;
      TextView carbValue = ViewBindings.findChildViewById(rootView, id);
      if (carbValue == null) {
        break missingId;
      }

      id = R.id.consumptionValue;
      TextView consumptionValue = ViewBindings.findChildViewById(rootView, id);
      if (consumptionValue == null) {
        break missingId;
      }

      id = R.id.dayTabScroll;
      HorizontalScrollView dayTabScroll = ViewBindings.findChildViewById(rootView, id);
      if (dayTabScroll == null) {
        break missingId;
      }

      id = R.id.dayTabs;
      LinearLayout dayTabs = ViewBindings.findChildViewById(rootView, id);
      if (dayTabs == null) {
        break missingId;
      }

      id = R.id.differenceColumn;
      LinearLayout differenceColumn = ViewBindings.findChildViewById(rootView, id);
      if (differenceColumn == null) {
        break missingId;
      }

      id = R.id.differenceLabel;
      TextView differenceLabel = ViewBindings.findChildViewById(rootView, id);
      if (differenceLabel == null) {
        break missingId;
      }

      id = R.id.differenceValue;
      TextView differenceValue = ViewBindings.findChildViewById(rootView, id);
      if (differenceValue == null) {
        break missingId;
      }

      id = R.id.fatLabel;
      TextView fatLabel = ViewBindings.findChildViewById(rootView, id);
      if (fatLabel == null) {
        break missingId;
      }

      id = R.id.fatValue;
      TextView fatValue = ViewBindings.findChildViewById(rootView, id);
      if (fatValue == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.intakeColumn;
      LinearLayout intakeColumn = ViewBindings.findChildViewById(rootView, id);
      if (intakeColumn == null) {
        break missingId;
      }

      id = R.id.intakeLabel;
      TextView intakeLabel = ViewBindings.findChildViewById(rootView, id);
      if (intakeLabel == null) {
        break missingId;
      }

      id = R.id.intakeValue;
      TextView intakeValue = ViewBindings.findChildViewById(rootView, id);
      if (intakeValue == null) {
        break missingId;
      }

      id = R.id.mealList;
      LinearLayout mealList = ViewBindings.findChildViewById(rootView, id);
      if (mealList == null) {
        break missingId;
      }

      id = R.id.navTitle;
      TextView navTitle = ViewBindings.findChildViewById(rootView, id);
      if (navTitle == null) {
        break missingId;
      }

      id = R.id.nutritionCard;
      ConstraintLayout nutritionCard = ViewBindings.findChildViewById(rootView, id);
      if (nutritionCard == null) {
        break missingId;
      }

      id = R.id.nutritionChart;
      RecipeNutritionView nutritionChart = ViewBindings.findChildViewById(rootView, id);
      if (nutritionChart == null) {
        break missingId;
      }

      id = R.id.nutritionTitle;
      TextView nutritionTitle = ViewBindings.findChildViewById(rootView, id);
      if (nutritionTitle == null) {
        break missingId;
      }

      id = R.id.preferenceTags;
      LinearLayout preferenceTags = ViewBindings.findChildViewById(rootView, id);
      if (preferenceTags == null) {
        break missingId;
      }

      // The lookup is generic and its result is cast to the declared type here, so a view of
      // another class under this id throws ClassCastException instead of the missing-view error.
      id = R.id.premiumContent;
      CompatBlurFrameLayout premiumContent = ViewBindings.findChildViewById(rootView, id);
      if (premiumContent == null) {
        break missingId;
      }

      id = R.id.proteinLabel;
      TextView proteinLabel = ViewBindings.findChildViewById(rootView, id);
      if (proteinLabel == null) {
        break missingId;
      }

      id = R.id.proteinValue;
      TextView proteinValue = ViewBindings.findChildViewById(rootView, id);
      if (proteinValue == null) {
        break missingId;
      }

      id = R.id.regenerateButton;
      LinearLayout regenerateButton = ViewBindings.findChildViewById(rootView, id);
      if (regenerateButton == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.setRecipeButton;
      TextView setRecipeButton = ViewBindings.findChildViewById(rootView, id);
      if (setRecipeButton == null) {
        break missingId;
      }

      id = R.id.statsCard;
      LinearLayout statsCard = ViewBindings.findChildViewById(rootView, id);
      if (statsCard == null) {
        break missingId;
      }

      id = R.id.stepText;
      TextView stepText = ViewBindings.findChildViewById(rootView, id);
      if (stepText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.topBar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.vipUnlockBanner;
      ImageView vipUnlockBanner = ViewBindings.findChildViewById(rootView, id);
      if (vipUnlockBanner == null) {
        break missingId;
      }

      // Reached only when all thirty-two lookups found a view. The root cast comes last, so a root
      // that is not a ConstraintLayout and also lacks a child reports the missing id rather than a
      // ClassCastException.
      return new ActivityGeneratedRecipeBinding((ConstraintLayout) rootView, backButton, carbLabel,
          carbValue, consumptionValue, dayTabScroll, dayTabs, differenceColumn, differenceLabel,
          differenceValue, fatLabel, fatValue, headerTitle, intakeColumn, intakeLabel, intakeValue,
          mealList, navTitle, nutritionCard, nutritionChart, nutritionTitle, preferenceTags,
          premiumContent, proteinLabel, proteinValue, regenerateButton, scrollView, setRecipeButton,
          statsCard, stepText, subtitleText, topBar, vipUnlockBanner);
    }
    // Turns the numeric id into its full resource name in the form package:id/entry. For example,
    // if backButton is found but carbLabel is not, id still holds R.id.carbLabel and the message
    // ends with :id/carbLabel.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised during bind, not later when a field is first used, and it is
    // unchecked, so callers declare nothing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
