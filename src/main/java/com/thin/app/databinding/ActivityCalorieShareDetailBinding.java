/*
 * Gathers the 39 views of the calorie-share detail screen into one object. inflate builds
 * R.layout.activity_calorie_share_detail, bind walks the required ids in a fixed alphabetical
 * order below the FrameLayout root, and the private constructor copies each found view into a
 * public final field. The binding only holds references and sets no text, visibility or listeners,
 * so every view stays as the layout declared it. Views of the same class, such as the three
 * HomeMacroRingView rings or the many LinearLayout panels, are told apart solely by their ids.
 * Missing any one id makes bind throw instead of returning.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.thin.app.R;
import com.thin.app.home.HomeMacroRingView;
import com.thin.app.home.SwipeWeekRow;

public final class ActivityCalorieShareDetailBinding implements ViewBinding {
  /**
   * Kept with its concrete FrameLayout type so getRoot can hand it out without callers casting.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final LinearLayout bottomActions;

  @NonNull
  public final LinearLayout calorieDataContent;

  /**
   * calorieShareMask, like the diet, nutrition and water share masks, is looked up and stored
   * independently of its matching data-content view. The binding ties these pairs together in no
   * way, and both views of each pair must exist in the layout.
   */
  @NonNull
  public final LinearLayout calorieShareMask;

  /**
   * carbsRing, fatRing and proteinRing share a class, so swapping their ids in the layout still
   * compiles and binds without error but points each field at a different ring.
   */
  @NonNull
  public final HomeMacroRingView carbsRing;

  @NonNull
  public final NestedScrollView contentScroll;

  /**
   * Unlike the other data-content fields this is a FrameLayout; the field type must match the
   * element class in the layout, or bind throws ClassCastException.
   */
  @NonNull
  public final FrameLayout dietDataContent;

  @NonNull
  public final LinearLayout dietRecordsContent;

  @NonNull
  public final LinearLayout dietShareMask;

  @NonNull
  public final ImageView emojiAngry;

  @NonNull
  public final FrameLayout emojiAnimationLayer;

  @NonNull
  public final ImageView emojiButton;

  @NonNull
  public final ImageView emojiKiss;

  /**
   * The emoji image views are found from the root rather than from emojiMenu, so the binding does
   * not depend on whether they sit inside this container.
   */
  @NonNull
  public final ConstraintLayout emojiMenu;

  @NonNull
  public final ImageView emojiMenuClose;

  @NonNull
  public final ImageView emojiParty;

  @NonNull
  public final ImageView emojiPoop;

  @NonNull
  public final ImageView emojiTeary;

  @NonNull
  public final LinearLayout emptyDietContent;

  @NonNull
  public final HomeMacroRingView fatRing;

  /**
   * ShapeableImageView is the Material Components subclass of ImageView, so this field can also be
   * used wherever an ImageView is expected.
   */
  @NonNull
  public final ShapeableImageView friendAvatar;

  @NonNull
  public final TextView friendCaloriesSuffix;

  /**
   * friendCaloriesText and friendCaloriesSuffix are separate TextViews, as are the two water
   * views; the binding neither joins nor formats their contents.
   */
  @NonNull
  public final TextView friendCaloriesText;

  @NonNull
  public final LinearLayout friendInfoRow;

  @NonNull
  public final TextView friendName;

  @NonNull
  public final TextView friendWaterSuffix;

  @NonNull
  public final TextView friendWaterText;

  @NonNull
  public final ImageView historyButton;

  @NonNull
  public final LinearLayout nutritionDataContent;

  @NonNull
  public final LinearLayout nutritionShareMask;

  @NonNull
  public final HomeMacroRingView proteinRing;

  @NonNull
  public final ImageView settingsButton;

  @NonNull
  public final TextView sharedDaysBadge;

  @NonNull
  public final LinearLayout summaryCard;

  @NonNull
  public final LinearLayout waterDataContent;

  @NonNull
  public final LinearLayout waterShareMask;

  @NonNull
  public final ConstraintLayout weekCard;

  /**
   * Declared with the app's own SwipeWeekRow type so callers reach its methods without casting.
   */
  @NonNull
  public final SwipeWeekRow weekRow;

  @NonNull
  public final ImageView widgetButton;

  /**
   * Arguments are positional and many share a type, so passing two LinearLayout values in swapped
   * order would still compile but leave fields pointing at the wrong views. Only bind calls this,
   * and only after every lookup has returned non-null.
   */
  private ActivityCalorieShareDetailBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView backButton, @NonNull LinearLayout bottomActions,
      @NonNull LinearLayout calorieDataContent, @NonNull LinearLayout calorieShareMask,
      @NonNull HomeMacroRingView carbsRing, @NonNull NestedScrollView contentScroll,
      @NonNull FrameLayout dietDataContent, @NonNull LinearLayout dietRecordsContent,
      @NonNull LinearLayout dietShareMask, @NonNull ImageView emojiAngry,
      @NonNull FrameLayout emojiAnimationLayer, @NonNull ImageView emojiButton,
      @NonNull ImageView emojiKiss, @NonNull ConstraintLayout emojiMenu,
      @NonNull ImageView emojiMenuClose, @NonNull ImageView emojiParty,
      @NonNull ImageView emojiPoop, @NonNull ImageView emojiTeary,
      @NonNull LinearLayout emptyDietContent, @NonNull HomeMacroRingView fatRing,
      @NonNull ShapeableImageView friendAvatar, @NonNull TextView friendCaloriesSuffix,
      @NonNull TextView friendCaloriesText, @NonNull LinearLayout friendInfoRow,
      @NonNull TextView friendName, @NonNull TextView friendWaterSuffix,
      @NonNull TextView friendWaterText, @NonNull ImageView historyButton,
      @NonNull LinearLayout nutritionDataContent, @NonNull LinearLayout nutritionShareMask,
      @NonNull HomeMacroRingView proteinRing, @NonNull ImageView settingsButton,
      @NonNull TextView sharedDaysBadge, @NonNull LinearLayout summaryCard,
      @NonNull LinearLayout waterDataContent, @NonNull LinearLayout waterShareMask,
      @NonNull ConstraintLayout weekCard, @NonNull SwipeWeekRow weekRow,
      @NonNull ImageView widgetButton) {
    // Each field is assigned exactly once here and, being final, can never be rebound; a fresh
    // view tree needs a new inflate or bind.
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomActions = bottomActions;
    this.calorieDataContent = calorieDataContent;
    this.calorieShareMask = calorieShareMask;
    this.carbsRing = carbsRing;
    this.contentScroll = contentScroll;
    this.dietDataContent = dietDataContent;
    this.dietRecordsContent = dietRecordsContent;
    this.dietShareMask = dietShareMask;
    this.emojiAngry = emojiAngry;
    this.emojiAnimationLayer = emojiAnimationLayer;
    this.emojiButton = emojiButton;
    this.emojiKiss = emojiKiss;
    this.emojiMenu = emojiMenu;
    this.emojiMenuClose = emojiMenuClose;
    this.emojiParty = emojiParty;
    this.emojiPoop = emojiPoop;
    this.emojiTeary = emojiTeary;
    this.emptyDietContent = emptyDietContent;
    this.fatRing = fatRing;
    this.friendAvatar = friendAvatar;
    this.friendCaloriesSuffix = friendCaloriesSuffix;
    this.friendCaloriesText = friendCaloriesText;
    this.friendInfoRow = friendInfoRow;
    this.friendName = friendName;
    this.friendWaterSuffix = friendWaterSuffix;
    this.friendWaterText = friendWaterText;
    this.historyButton = historyButton;
    this.nutritionDataContent = nutritionDataContent;
    this.nutritionShareMask = nutritionShareMask;
    this.proteinRing = proteinRing;
    this.settingsButton = settingsButton;
    this.sharedDaysBadge = sharedDaysBadge;
    this.summaryCard = summaryCard;
    this.waterDataContent = waterDataContent;
    this.waterShareMask = waterShareMask;
    this.weekCard = weekCard;
    this.weekRow = weekRow;
    this.widgetButton = widgetButton;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout and returns the top of the bound tree.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflating with a null parent and no attach; the caller is responsible for placing the
   * returned root.
   */
  @NonNull
  public static ActivityCalorieShareDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCalorieShareDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed regardless of attachToParent, because LayoutInflater returns the parent when
    // told to attach and bind must receive the inflated root. Passing parent here still gives the
    // root LayoutParams generated by that parent.
    View root = inflater.inflate(R.layout.activity_calorie_share_detail, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCalorieShareDetailBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported below.
    int id;
    // The labeled block lets any failed check jump straight to the shared error code after it;
    // only the return inside the block produces a binding.
    missingId: {
      // id is updated before every lookup, so after a break it names the failing view. With
      // several views absent, the one earliest in this order is reported, for example emojiKiss
      // before weekRow.
      id = R.id.backButton;
      // findChildViewById searches the descendants of rootView, and the root itself is not a
      // candidate. If an id occurs twice, the first match in child order wins.
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottomActions;
      LinearLayout bottomActions = ViewBindings.findChildViewById(rootView, id);
      if (bottomActions == null) {
        break missingId;
      }

      id = R.id.calorieDataContent;
      LinearLayout calorieDataContent = ViewBindings.findChildViewById(rootView, id);
      if (calorieDataContent == null) {
        break missingId;
      }

      id = R.id.calorieShareMask;
      LinearLayout calorieShareMask = ViewBindings.findChildViewById(rootView, id);
      if (calorieShareMask == null) {
        break missingId;
      }

      id = R.id.carbsRing;
      // The generic return value is cast to HomeMacroRingView at this assignment, so an element of
      // another class with this id throws ClassCastException here rather than reaching the
      // missing-view path.
      HomeMacroRingView carbsRing = ViewBindings.findChildViewById(rootView, id);
      if (carbsRing == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.dietDataContent;
      FrameLayout dietDataContent = ViewBindings.findChildViewById(rootView, id);
      if (dietDataContent == null) {
        break missingId;
      }

      id = R.id.dietRecordsContent;
      LinearLayout dietRecordsContent = ViewBindings.findChildViewById(rootView, id);
      if (dietRecordsContent == null) {
        break missingId;
      }

      id = R.id.dietShareMask;
      LinearLayout dietShareMask = ViewBindings.findChildViewById(rootView, id);
      if (dietShareMask == null) {
        break missingId;
      }

      id = R.id.emojiAngry;
      ImageView emojiAngry = ViewBindings.findChildViewById(rootView, id);
      if (emojiAngry == null) {
        break missingId;
      }

      id = R.id.emojiAnimationLayer;
      FrameLayout emojiAnimationLayer = ViewBindings.findChildViewById(rootView, id);
      if (emojiAnimationLayer == null) {
        break missingId;
      }

      id = R.id.emojiButton;
      ImageView emojiButton = ViewBindings.findChildViewById(rootView, id);
      if (emojiButton == null) {
        break missingId;
      }

      id = R.id.emojiKiss;
      ImageView emojiKiss = ViewBindings.findChildViewById(rootView, id);
      if (emojiKiss == null) {
        break missingId;
      }

      id = R.id.emojiMenu;
      ConstraintLayout emojiMenu = ViewBindings.findChildViewById(rootView, id);
      if (emojiMenu == null) {
        break missingId;
      }

      id = R.id.emojiMenuClose;
      ImageView emojiMenuClose = ViewBindings.findChildViewById(rootView, id);
      if (emojiMenuClose == null) {
        break missingId;
      }

      id = R.id.emojiParty;
      ImageView emojiParty = ViewBindings.findChildViewById(rootView, id);
      if (emojiParty == null) {
        break missingId;
      }

      id = R.id.emojiPoop;
      ImageView emojiPoop = ViewBindings.findChildViewById(rootView, id);
      if (emojiPoop == null) {
        break missingId;
      }

      id = R.id.emojiTeary;
      ImageView emojiTeary = ViewBindings.findChildViewById(rootView, id);
      if (emojiTeary == null) {
        break missingId;
      }

      id = R.id.emptyDietContent;
      LinearLayout emptyDietContent = ViewBindings.findChildViewById(rootView, id);
      if (emptyDietContent == null) {
        break missingId;
      }

      id = R.id.fatRing;
      HomeMacroRingView fatRing = ViewBindings.findChildViewById(rootView, id);
      if (fatRing == null) {
        break missingId;
      }

      id = R.id.friendAvatar;
      ShapeableImageView friendAvatar = ViewBindings.findChildViewById(rootView, id);
      if (friendAvatar == null) {
        break missingId;
      }

      id = R.id.friendCaloriesSuffix;
      TextView friendCaloriesSuffix = ViewBindings.findChildViewById(rootView, id);
      if (friendCaloriesSuffix == null) {
        break missingId;
      }

      id = R.id.friendCaloriesText;
      TextView friendCaloriesText = ViewBindings.findChildViewById(rootView, id);
      if (friendCaloriesText == null) {
        break missingId;
      }

      id = R.id.friendInfoRow;
      LinearLayout friendInfoRow = ViewBindings.findChildViewById(rootView, id);
      if (friendInfoRow == null) {
        break missingId;
      }

      id = R.id.friendName;
      TextView friendName = ViewBindings.findChildViewById(rootView, id);
      if (friendName == null) {
        break missingId;
      }

      id = R.id.friendWaterSuffix;
      TextView friendWaterSuffix = ViewBindings.findChildViewById(rootView, id);
      if (friendWaterSuffix == null) {
        break missingId;
      }

      id = R.id.friendWaterText;
      TextView friendWaterText = ViewBindings.findChildViewById(rootView, id);
      if (friendWaterText == null) {
        break missingId;
      }

      id = R.id.historyButton;
      ImageView historyButton = ViewBindings.findChildViewById(rootView, id);
      if (historyButton == null) {
        break missingId;
      }

      id = R.id.nutritionDataContent;
      // nutritionDataContent and nutritionShareMask are both LinearLayouts, so the ids alone
      // decide which field gets which view.
      LinearLayout nutritionDataContent = ViewBindings.findChildViewById(rootView, id);
      if (nutritionDataContent == null) {
        break missingId;
      }

      id = R.id.nutritionShareMask;
      LinearLayout nutritionShareMask = ViewBindings.findChildViewById(rootView, id);
      if (nutritionShareMask == null) {
        break missingId;
      }

      id = R.id.proteinRing;
      HomeMacroRingView proteinRing = ViewBindings.findChildViewById(rootView, id);
      if (proteinRing == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      ImageView settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.sharedDaysBadge;
      TextView sharedDaysBadge = ViewBindings.findChildViewById(rootView, id);
      if (sharedDaysBadge == null) {
        break missingId;
      }

      id = R.id.summaryCard;
      LinearLayout summaryCard = ViewBindings.findChildViewById(rootView, id);
      if (summaryCard == null) {
        break missingId;
      }

      id = R.id.waterDataContent;
      LinearLayout waterDataContent = ViewBindings.findChildViewById(rootView, id);
      if (waterDataContent == null) {
        break missingId;
      }

      id = R.id.waterShareMask;
      LinearLayout waterShareMask = ViewBindings.findChildViewById(rootView, id);
      if (waterShareMask == null) {
        break missingId;
      }

      id = R.id.weekCard;
      ConstraintLayout weekCard = ViewBindings.findChildViewById(rootView, id);
      if (weekCard == null) {
        break missingId;
      }

      id = R.id.weekRow;
      // SwipeWeekRow is created by the inflater from the layout, so its constructor has already
      // run before this lookup finds it.
      SwipeWeekRow weekRow = ViewBindings.findChildViewById(rootView, id);
      if (weekRow == null) {
        break missingId;
      }

      id = R.id.widgetButton;
      // widgetButton is the last check; reaching the return below means all 39 views were found.
      ImageView widgetButton = ViewBindings.findChildViewById(rootView, id);
      if (widgetButton == null) {
        break missingId;
      }

      // rootView must be a FrameLayout; any other root class throws ClassCastException here even
      // though every child lookup succeeded.
      return new ActivityCalorieShareDetailBinding((FrameLayout) rootView, backButton, bottomActions,
          calorieDataContent, calorieShareMask, carbsRing, contentScroll, dietDataContent,
          dietRecordsContent, dietShareMask, emojiAngry, emojiAnimationLayer, emojiButton, emojiKiss,
          emojiMenu, emojiMenuClose, emojiParty, emojiPoop, emojiTeary, emptyDietContent, fatRing,
          friendAvatar, friendCaloriesSuffix, friendCaloriesText, friendInfoRow, friendName,
          friendWaterSuffix, friendWaterText, historyButton, nutritionDataContent, nutritionShareMask,
          proteinRing, settingsButton, sharedDaysBadge, summaryCard, waterDataContent,
          waterShareMask, weekCard, weekRow, widgetButton);
    }
    // getResourceName returns the package:type/name form, so a missing water share mask gives a
    // message ending in :id/waterShareMask.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as NullPointerException, so code that catches NullPointerException
    // around bind or inflate will also catch a layout mismatch.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
