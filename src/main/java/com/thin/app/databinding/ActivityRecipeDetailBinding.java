/*
 * Binds the recipe detail screen's layout to thirty typed view references so callers can reach
 * them without repeated lookups. Either inflate variant inflates the layout and passes its root to
 * bind. Bind looks up every required view by id and stops at the first one that is absent.
 * Otherwise it hands all of them to the private constructor. The resulting object holds only final
 * references, so it reflects the view tree as it was at bind time; views later removed or replaced
 * in that tree are not picked up again.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.home.CompatBlurFrameLayout;
import com.thin.app.home.RecipeNutritionView;

public final class ActivityRecipeDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot(), whose return type is narrowed from View to
   * ConstraintLayout so callers get the concrete root type without casting; bind enforces that
   * type by casting when it builds the instance.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout audienceCard;

  @NonNull
  public final TextView audienceDescription;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView carbLabel;

  @NonNull
  public final TextView carbValue;

  @NonNull
  public final HorizontalScrollView dayTabScroll;

  @NonNull
  public final LinearLayout dayTabs;

  @NonNull
  public final CoordinatorLayout detailCoordinator;

  @NonNull
  public final NestedScrollView detailScroll;

  @NonNull
  public final TextView durationValue;

  @NonNull
  public final TextView effectValue;

  @NonNull
  public final TextView fatLabel;

  @NonNull
  public final TextView fatValue;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final TextView introTab;

  @NonNull
  public final LinearLayout mealList;

  /**
   * Declared as the app's own view class; findChildViewById is generic, so the cast to this type
   * happens where bind assigns the result, and a layout with another view type under this id fails
   * there with ClassCastException rather than at first use.
   */
  @NonNull
  public final RecipeNutritionView nutritionChart;

  @NonNull
  public final TextView nutritionTitle;

  /**
   * As with nutritionChart, the declared type is enforced at the assignment inside bind.
   */
  @NonNull
  public final CompatBlurFrameLayout premiumContent;

  @NonNull
  public final TextView proteinLabel;

  @NonNull
  public final TextView proteinValue;

  @NonNull
  public final LinearLayout recipeOverview;

  @NonNull
  public final TextView setPlanButton;

  @NonNull
  public final TextView suitableTab;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FrameLayout topBar;

  @NonNull
  public final TextView unsuitableTab;

  @NonNull
  public final TextView userCountUnit;

  @NonNull
  public final TextView userCountValue;

  @NonNull
  public final ImageView vipUnlockBanner;

  /**
   * Private, so instances only come from bind, which passes the views in the same order as the
   * fields are declared; swapping two arguments of the same type, such as two TextViews, would
   * still compile but wire the wrong view to a field.
   */
  private ActivityRecipeDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout audienceCard, @NonNull TextView audienceDescription,
      @NonNull ImageView backButton, @NonNull TextView carbLabel, @NonNull TextView carbValue,
      @NonNull HorizontalScrollView dayTabScroll, @NonNull LinearLayout dayTabs,
      @NonNull CoordinatorLayout detailCoordinator, @NonNull NestedScrollView detailScroll,
      @NonNull TextView durationValue, @NonNull TextView effectValue, @NonNull TextView fatLabel,
      @NonNull TextView fatValue, @NonNull ImageView headerImage, @NonNull TextView introTab,
      @NonNull LinearLayout mealList, @NonNull RecipeNutritionView nutritionChart,
      @NonNull TextView nutritionTitle, @NonNull CompatBlurFrameLayout premiumContent,
      @NonNull TextView proteinLabel, @NonNull TextView proteinValue,
      @NonNull LinearLayout recipeOverview, @NonNull TextView setPlanButton,
      @NonNull TextView suitableTab, @NonNull TextView titleText, @NonNull FrameLayout topBar,
      @NonNull TextView unsuitableTab, @NonNull TextView userCountUnit,
      @NonNull TextView userCountValue, @NonNull ImageView vipUnlockBanner) {
    this.rootView = rootView;
    this.audienceCard = audienceCard;
    this.audienceDescription = audienceDescription;
    this.backButton = backButton;
    this.carbLabel = carbLabel;
    this.carbValue = carbValue;
    this.dayTabScroll = dayTabScroll;
    this.dayTabs = dayTabs;
    this.detailCoordinator = detailCoordinator;
    this.detailScroll = detailScroll;
    this.durationValue = durationValue;
    this.effectValue = effectValue;
    this.fatLabel = fatLabel;
    this.fatValue = fatValue;
    this.headerImage = headerImage;
    this.introTab = introTab;
    this.mealList = mealList;
    this.nutritionChart = nutritionChart;
    this.nutritionTitle = nutritionTitle;
    this.premiumContent = premiumContent;
    this.proteinLabel = proteinLabel;
    this.proteinValue = proteinValue;
    this.recipeOverview = recipeOverview;
    this.setPlanButton = setPlanButton;
    this.suitableTab = suitableTab;
    this.titleText = titleText;
    this.topBar = topBar;
    this.unsuitableTab = unsuitableTab;
    this.userCountUnit = userCountUnit;
    this.userCountValue = userCountValue;
    this.vipUnlockBanner = vipUnlockBanner;
  }

  /**
   * Satisfies ViewBinding with a covariant return type and returns the same view that bind
   * received, never a parent container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so LayoutInflater has no container to build layout params from and
   * the root element's layout_ attributes in the XML are ignored.
   */
  @NonNull
  public static ActivityRecipeDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecipeDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because an attaching inflate returns the parent
    // instead of the layout root; the parent is still passed so the root gets layout params
    // generated for that container. Adding it by hand afterwards keeps root equal to the layout's
    // own top view, which bind needs.
    View root = inflater.inflate(R.layout.activity_recipe_detail, parent, false);
    // With attachToParent true and a null parent this throws NullPointerException at addView; the
    // one-argument overload avoids that by always passing false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecipeDetailBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the first view, in the
    // order below, that was not found; it is declared outside the labeled block so the code after
    // the block can still read it.
    int id;
    // Labeled block used as a single exit: each failed lookup breaks to the error path below, and
    // the only normal way out is the return at its end. Lookups search beneath rootView, not
    // rootView itself, so an id placed on the root element would count as missing.
    missingId: {
      id = R.id.audienceCard;
      LinearLayout audienceCard = ViewBindings.findChildViewById(rootView, id);
      if (audienceCard == null) {
        break missingId;
      }

      id = R.id.audienceDescription;
      TextView audienceDescription = ViewBindings.findChildViewById(rootView, id);
      if (audienceDescription == null) {
        break missingId;
      }

      id = R.id.backButton;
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

      id = R.id.detailCoordinator;
      CoordinatorLayout detailCoordinator = ViewBindings.findChildViewById(rootView, id);
      if (detailCoordinator == null) {
        break missingId;
      }

      id = R.id.detailScroll;
      NestedScrollView detailScroll = ViewBindings.findChildViewById(rootView, id);
      if (detailScroll == null) {
        break missingId;
      }

      id = R.id.durationValue;
      TextView durationValue = ViewBindings.findChildViewById(rootView, id);
      if (durationValue == null) {
        break missingId;
      }

      id = R.id.effectValue;
      TextView effectValue = ViewBindings.findChildViewById(rootView, id);
      if (effectValue == null) {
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

      id = R.id.headerImage;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.introTab;
      TextView introTab = ViewBindings.findChildViewById(rootView, id);
      if (introTab == null) {
        break missingId;
      }

      id = R.id.mealList;
      LinearLayout mealList = ViewBindings.findChildViewById(rootView, id);
      if (mealList == null) {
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

      id = R.id.recipeOverview;
      LinearLayout recipeOverview = ViewBindings.findChildViewById(rootView, id);
      if (recipeOverview == null) {
        break missingId;
      }

      id = R.id.setPlanButton;
      TextView setPlanButton = ViewBindings.findChildViewById(rootView, id);
      if (setPlanButton == null) {
        break missingId;
      }

      id = R.id.suitableTab;
      TextView suitableTab = ViewBindings.findChildViewById(rootView, id);
      if (suitableTab == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.topBar;
      FrameLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.unsuitableTab;
      TextView unsuitableTab = ViewBindings.findChildViewById(rootView, id);
      if (unsuitableTab == null) {
        break missingId;
      }

      id = R.id.userCountUnit;
      TextView userCountUnit = ViewBindings.findChildViewById(rootView, id);
      if (userCountUnit == null) {
        break missingId;
      }

      id = R.id.userCountValue;
      TextView userCountValue = ViewBindings.findChildViewById(rootView, id);
      if (userCountValue == null) {
        break missingId;
      }

      id = R.id.vipUnlockBanner;
      ImageView vipUnlockBanner = ViewBindings.findChildViewById(rootView, id);
      if (vipUnlockBanner == null) {
        break missingId;
      }

      // The cast comes after all lookups, so bind throws ClassCastException if handed a tree whose
      // root is not a ConstraintLayout, even when every child id is present.
      return new ActivityRecipeDetailBinding((ConstraintLayout) rootView, audienceCard,
          audienceDescription, backButton, carbLabel, carbValue, dayTabScroll, dayTabs,
          detailCoordinator, detailScroll, durationValue, effectValue, fatLabel, fatValue,
          headerImage, introTab, mealList, nutritionChart, nutritionTitle, premiumContent,
          proteinLabel, proteinValue, recipeOverview, setPlanButton, suitableTab, titleText, topBar,
          unsuitableTab, userCountUnit, userCountValue, vipUnlockBanner);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name form so the message names the view instead of showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a binding with absent views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
