/*
 * Links each view in layout fragment_legacy_home to a typed field, so callers can use the views
 * without looking up ids again. Both inflate overloads inflate the layout, optionally attach it to
 * a parent, and pass the root to bind. bind looks up every required id under that root in a fixed
 * order. It stops at the first id it cannot find and throws an exception naming it; otherwise it
 * passes the root and all 69 views to the private constructor. The instance holds only final
 * references, so it always describes the view tree it was built from. Inflating or binding again
 * gives a new instance and never updates an old one.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.thin.app.R;
import com.thin.app.home.HomeCalorieRingView;
import com.thin.app.home.HomeMacroRingView;
import com.thin.app.home.SwipeWeekRow;

/**
 * Meets the ViewBinding contract by returning from getRoot the same view that was passed to bind.
 * Instances come only from the static inflate and bind methods, because the constructor is
 * private. Every field is final and is assigned exactly once.
 */
public final class FragmentLegacyHomeBinding implements ViewBinding {
  /**
   * Holds the root after bind casts it to ConstraintLayout, and is reached only through getRoot.
   * The field type, the getRoot return type and the cast in bind must change together if the
   * layout's top element changes class. Otherwise bind throws ClassCastException after all lookups
   * have passed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below holds the view that bind found for the R.id of the same name. No field
   * is null once an instance exists, because bind throws before calling the constructor if any
   * lookup returns null. Callers therefore need no null checks.
   */
  @NonNull
  public final ImageView activityBurnArrow;

  @NonNull
  public final ConstraintLayout activityBurnCard;

  @NonNull
  public final ImageView activityBurnIcon;

  @NonNull
  public final TextView activityBurnTitle;

  @NonNull
  public final TextView activityBurnValue;

  @NonNull
  public final ImageView calendarButton;

  @NonNull
  public final TextView calorieBadgeText;

  @NonNull
  public final ConstraintLayout calorieCard;

  @NonNull
  public final TextView calorieRemainLabel;

  /**
   * Typed as HomeCalorieRingView, so the typed local in bind casts the view it finds. If the
   * element with this id in the layout has another class, bind throws ClassCastException instead
   * of the missing-view NullPointerException.
   */
  @NonNull
  public final HomeCalorieRingView calorieRing;

  @NonNull
  public final ImageView calorieShareBanner;

  @NonNull
  public final FrameLayout calorieShareContent;

  @NonNull
  public final ImageView calorieShareEventPointer;

  @NonNull
  public final ConstraintLayout calorieShareEventRow;

  @NonNull
  public final TextView calorieShareEventText;

  @NonNull
  public final TextView calorieShareEventTime;

  @NonNull
  public final ImageView calorieShareFriendArrow;

  /**
   * Declared as ShapeableImageView rather than plain ImageView. The element under this id must be
   * that class or a subclass, or the cast in bind fails.
   */
  @NonNull
  public final ShapeableImageView calorieShareFriendAvatar;

  @NonNull
  public final ConstraintLayout calorieShareFriendCard;

  @NonNull
  public final TextView calorieShareFriendDays;

  @NonNull
  public final TextView calorieShareFriendName;

  @NonNull
  public final TextView calorieShareTitle;

  @NonNull
  public final TextView calorieTotalText;

  @NonNull
  public final TextView calorieUnitText;

  @NonNull
  public final LinearLayout calorieValueRow;

  @NonNull
  public final TextView calorieValueText;

  /**
   * One of three HomeMacroRingView fields, with fatMacroRing and proteinMacroRing. Each is found
   * by its own id and checked on its own in bind, so a layout missing only one of them still
   * fails.
   */
  @NonNull
  public final HomeMacroRingView carbsMacroRing;

  @NonNull
  public final ImageView crownButton;

  @NonNull
  public final ConstraintLayout dashboard;

  /**
   * Guideline is a ConstraintLayout helper view, but bind requires it like any content view.
   * Removing this guideline from the layout makes bind throw, even though nothing else in this
   * class uses it.
   */
  @NonNull
  public final Guideline dashboardSplit;

  @NonNull
  public final ImageView dietAllArrow;

  /**
   * Typed as plain View, so any view class under this id passes the cast in bind; only its absence
   * fails. Callers get only View methods unless they cast the view themselves.
   */
  @NonNull
  public final View dietAllClick;

  @NonNull
  public final TextView dietAllText;

  @NonNull
  public final ImageView dietCameraButton;

  @NonNull
  public final ConstraintLayout dietCard;

  @NonNull
  public final LinearLayout dietMealList;

  @NonNull
  public final TextView dietTitle;

  @NonNull
  public final HomeMacroRingView fatMacroRing;

  @NonNull
  public final TextView greetingText;

  /**
   * Typed as SmartRefreshLayout, a third-party view class, and treated like any other required
   * view. It must exist under rootView and be of this class.
   */
  @NonNull
  public final SmartRefreshLayout homeRefresh;

  /**
   * The cast rule applies here too: an element under homeScroll of another scrolling class makes
   * bind throw ClassCastException.
   */
  @NonNull
  public final NestedScrollView homeScroll;

  @NonNull
  public final ImageView intakeArrow;

  @NonNull
  public final ConstraintLayout intakeCard;

  @NonNull
  public final ImageView intakeIcon;

  @NonNull
  public final TextView intakeTitle;

  @NonNull
  public final TextView intakeValue;

  /**
   * A LinearLayout, unlike the other card fields, which are ConstraintLayouts. Changing the
   * element's class in the layout requires changing this type as well.
   */
  @NonNull
  public final LinearLayout macroCard;

  @NonNull
  public final ImageView profileButton;

  @NonNull
  public final HomeMacroRingView proteinMacroRing;

  @NonNull
  public final Guideline quickCardsSplit;

  /**
   * Plain View like dietAllClick, so the lookup can fail only when the id is absent.
   */
  @NonNull
  public final View todayDot;

  @NonNull
  public final TextView todayEmptyText;

  @NonNull
  public final TextView todayTimeText;

  @NonNull
  public final ImageView waterAddButton;

  @NonNull
  public final ConstraintLayout waterCard;

  @NonNull
  public final TextView waterGoalText;

  @NonNull
  public final ImageView waterIcon;

  @NonNull
  public final TextView waterTitle;

  @NonNull
  public final TextView waterUnitText;

  @NonNull
  public final TextView waterValueText;

  @NonNull
  public final ConstraintLayout weekCard;

  /**
   * Typed as the custom SwipeWeekRow. The element under weekRow must be that class or a subclass
   * for bind to succeed.
   */
  @NonNull
  public final SwipeWeekRow weekRow;

  @NonNull
  public final ImageView weightArrow;

  @NonNull
  public final ConstraintLayout weightCard;

  @NonNull
  public final TextView weightDeltaText;

  @NonNull
  public final ImageView weightIcon;

  @NonNull
  public final TextView weightTitle;

  @NonNull
  public final TextView weightUnitText;

  @NonNull
  public final TextView weightValueText;

  /**
   * The parameters are positional, and many share a type: dozens of TextView and ImageView
   * parameters. Swapping two arguments of the same type in the call in bind still compiles, but
   * binds each field to the wrong view. The argument order in that call must follow this list
   * exactly.
   */
  private FragmentLegacyHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView activityBurnArrow, @NonNull ConstraintLayout activityBurnCard,
      @NonNull ImageView activityBurnIcon, @NonNull TextView activityBurnTitle,
      @NonNull TextView activityBurnValue, @NonNull ImageView calendarButton,
      @NonNull TextView calorieBadgeText, @NonNull ConstraintLayout calorieCard,
      @NonNull TextView calorieRemainLabel, @NonNull HomeCalorieRingView calorieRing,
      @NonNull ImageView calorieShareBanner, @NonNull FrameLayout calorieShareContent,
      @NonNull ImageView calorieShareEventPointer,
      @NonNull ConstraintLayout calorieShareEventRow, @NonNull TextView calorieShareEventText,
      @NonNull TextView calorieShareEventTime, @NonNull ImageView calorieShareFriendArrow,
      @NonNull ShapeableImageView calorieShareFriendAvatar,
      @NonNull ConstraintLayout calorieShareFriendCard,
      @NonNull TextView calorieShareFriendDays, @NonNull TextView calorieShareFriendName,
      @NonNull TextView calorieShareTitle, @NonNull TextView calorieTotalText,
      @NonNull TextView calorieUnitText, @NonNull LinearLayout calorieValueRow,
      @NonNull TextView calorieValueText, @NonNull HomeMacroRingView carbsMacroRing,
      @NonNull ImageView crownButton, @NonNull ConstraintLayout dashboard,
      @NonNull Guideline dashboardSplit, @NonNull ImageView dietAllArrow,
      @NonNull View dietAllClick, @NonNull TextView dietAllText,
      @NonNull ImageView dietCameraButton, @NonNull ConstraintLayout dietCard,
      @NonNull LinearLayout dietMealList, @NonNull TextView dietTitle,
      @NonNull HomeMacroRingView fatMacroRing, @NonNull TextView greetingText,
      @NonNull SmartRefreshLayout homeRefresh, @NonNull NestedScrollView homeScroll,
      @NonNull ImageView intakeArrow, @NonNull ConstraintLayout intakeCard,
      @NonNull ImageView intakeIcon, @NonNull TextView intakeTitle, @NonNull TextView intakeValue,
      @NonNull LinearLayout macroCard, @NonNull ImageView profileButton,
      @NonNull HomeMacroRingView proteinMacroRing, @NonNull Guideline quickCardsSplit,
      @NonNull View todayDot, @NonNull TextView todayEmptyText, @NonNull TextView todayTimeText,
      @NonNull ImageView waterAddButton, @NonNull ConstraintLayout waterCard,
      @NonNull TextView waterGoalText, @NonNull ImageView waterIcon, @NonNull TextView waterTitle,
      @NonNull TextView waterUnitText, @NonNull TextView waterValueText,
      @NonNull ConstraintLayout weekCard, @NonNull SwipeWeekRow weekRow,
      @NonNull ImageView weightArrow, @NonNull ConstraintLayout weightCard,
      @NonNull TextView weightDeltaText, @NonNull ImageView weightIcon,
      @NonNull TextView weightTitle, @NonNull TextView weightUnitText,
      @NonNull TextView weightValueText) {
    // Plain assignments with no checks. Non-null values are guaranteed by bind, which is the only
    // caller.
    this.rootView = rootView;
    this.activityBurnArrow = activityBurnArrow;
    this.activityBurnCard = activityBurnCard;
    this.activityBurnIcon = activityBurnIcon;
    this.activityBurnTitle = activityBurnTitle;
    this.activityBurnValue = activityBurnValue;
    this.calendarButton = calendarButton;
    this.calorieBadgeText = calorieBadgeText;
    this.calorieCard = calorieCard;
    this.calorieRemainLabel = calorieRemainLabel;
    this.calorieRing = calorieRing;
    this.calorieShareBanner = calorieShareBanner;
    this.calorieShareContent = calorieShareContent;
    this.calorieShareEventPointer = calorieShareEventPointer;
    this.calorieShareEventRow = calorieShareEventRow;
    this.calorieShareEventText = calorieShareEventText;
    this.calorieShareEventTime = calorieShareEventTime;
    this.calorieShareFriendArrow = calorieShareFriendArrow;
    this.calorieShareFriendAvatar = calorieShareFriendAvatar;
    this.calorieShareFriendCard = calorieShareFriendCard;
    this.calorieShareFriendDays = calorieShareFriendDays;
    this.calorieShareFriendName = calorieShareFriendName;
    this.calorieShareTitle = calorieShareTitle;
    this.calorieTotalText = calorieTotalText;
    this.calorieUnitText = calorieUnitText;
    this.calorieValueRow = calorieValueRow;
    this.calorieValueText = calorieValueText;
    this.carbsMacroRing = carbsMacroRing;
    this.crownButton = crownButton;
    this.dashboard = dashboard;
    this.dashboardSplit = dashboardSplit;
    this.dietAllArrow = dietAllArrow;
    this.dietAllClick = dietAllClick;
    this.dietAllText = dietAllText;
    this.dietCameraButton = dietCameraButton;
    this.dietCard = dietCard;
    this.dietMealList = dietMealList;
    this.dietTitle = dietTitle;
    this.fatMacroRing = fatMacroRing;
    this.greetingText = greetingText;
    this.homeRefresh = homeRefresh;
    this.homeScroll = homeScroll;
    this.intakeArrow = intakeArrow;
    this.intakeCard = intakeCard;
    this.intakeIcon = intakeIcon;
    this.intakeTitle = intakeTitle;
    this.intakeValue = intakeValue;
    this.macroCard = macroCard;
    this.profileButton = profileButton;
    this.proteinMacroRing = proteinMacroRing;
    this.quickCardsSplit = quickCardsSplit;
    this.todayDot = todayDot;
    this.todayEmptyText = todayEmptyText;
    this.todayTimeText = todayTimeText;
    this.waterAddButton = waterAddButton;
    this.waterCard = waterCard;
    this.waterGoalText = waterGoalText;
    this.waterIcon = waterIcon;
    this.waterTitle = waterTitle;
    this.waterUnitText = waterUnitText;
    this.waterValueText = waterValueText;
    this.weekCard = weekCard;
    this.weekRow = weekRow;
    this.weightArrow = weightArrow;
    this.weightCard = weightCard;
    this.weightDeltaText = weightDeltaText;
    this.weightIcon = weightIcon;
    this.weightTitle = weightTitle;
    this.weightUnitText = weightUnitText;
    this.weightValueText = weightValueText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object that bind received. After inflate with attachToParent true, this is
    // the inflated layout root, already a child of parent, and not parent itself.
    return rootView;
  }

  @NonNull
  public static FragmentLegacyHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflater has nothing to build layout params from. The root's
    // layout_ attributes from the XML are then not applied, and the caller must supply params when
    // adding the root to a container.
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. When parent is given but not attached,
   * it still shapes the root's layout params during inflation.
   */
  @NonNull
  public static FragmentLegacyHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false. LayoutInflater then returns the layout's own root,
    // with params generated from parent, rather than returning parent. Attaching is done
    // separately below, so bind always receives the layout root and never the parent.
    View root = inflater.inflate(R.layout.fragment_legacy_home, parent, false);
    // attachToParent true requires a non-null parent; with null, the addView call throws
    // NullPointerException. The root is added before bind runs, so if bind then throws, the root
    // stays attached to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view ends inflate with the NullPointerException from bind, so neither overload
    // ever returns a partly bound instance.
    return bind(root);
  }

  /**
   * Also binds a view tree built elsewhere. rootView must be a ConstraintLayout containing every
   * id below, or the method throws. Lookups run in the order of the fields, which is alphabetical
   * by id name, so the first missing id in that order is the one reported.
   */
  @NonNull
  public static FragmentLegacyHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: each failed lookup breaks out of it to the error path after it, and only the
    // success path reaches the return at its end. id is assigned before each lookup, so after a
    // break it holds exactly the id that was not found.
    missingId: {
      // Example: if activityBurnArrow is found but activityBurnCard is not, id is
      // R.id.activityBurnCard when the block breaks, and the message names that resource. The
      // remaining lookups never run, so a second missing id is reported only after the first one
      // is restored.
      id = R.id.activityBurnArrow;
      // ViewBindings.findChildViewById searches for the id under rootView and returns null when it
      // is absent. Its generic result is cast to the local's declared type at this assignment,
      // which is where a wrong class fails.
      ImageView activityBurnArrow = ViewBindings.findChildViewById(rootView, id);
      if (activityBurnArrow == null) {
        break missingId;
      }

      id = R.id.activityBurnCard;
      ConstraintLayout activityBurnCard = ViewBindings.findChildViewById(rootView, id);
      if (activityBurnCard == null) {
        break missingId;
      }

      id = R.id.activityBurnIcon;
      ImageView activityBurnIcon = ViewBindings.findChildViewById(rootView, id);
      if (activityBurnIcon == null) {
        break missingId;
      }

      id = R.id.activityBurnTitle;
      TextView activityBurnTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityBurnTitle == null) {
        break missingId;
      }

      id = R.id.activityBurnValue;
      TextView activityBurnValue = ViewBindings.findChildViewById(rootView, id);
      if (activityBurnValue == null) {
        break missingId;
      }

      id = R.id.calendarButton;
      ImageView calendarButton = ViewBindings.findChildViewById(rootView, id);
      if (calendarButton == null) {
        break missingId;
      }

      id = R.id.calorieBadgeText;
      TextView calorieBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (calorieBadgeText == null) {
        break missingId;
      }

      id = R.id.calorieCard;
      ConstraintLayout calorieCard = ViewBindings.findChildViewById(rootView, id);
      if (calorieCard == null) {
        break missingId;
      }

      id = R.id.calorieRemainLabel;
      TextView calorieRemainLabel = ViewBindings.findChildViewById(rootView, id);
      if (calorieRemainLabel == null) {
        break missingId;
      }

      id = R.id.calorieRing;
      // A view found under calorieRing but not of class HomeCalorieRingView throws
      // ClassCastException on this assignment, before the null check is reached.
      HomeCalorieRingView calorieRing = ViewBindings.findChildViewById(rootView, id);
      if (calorieRing == null) {
        break missingId;
      }

      id = R.id.calorieShareBanner;
      ImageView calorieShareBanner = ViewBindings.findChildViewById(rootView, id);
      if (calorieShareBanner == null) {
        break missingId;
      }

      id = R.id.calorieShareContent;
      FrameLayout calorieShareContent = ViewBindings.findChildViewById(rootView, id);
      if (calorieShareContent == null) {
        break missingId;
      }

      id = R.id.calorieShareEventPointer;
      ImageView calorieShareEventPointer = ViewBindings.findChildViewById(rootView, id);
      if (calorieShareEventPointer == null) {
        break missingId;
      }

      id = R.id.calorieShareEventRow;
      ConstraintLayout calorieShareEventRow = ViewBindings.findChildViewById(rootView, id);
      if (calorieShareEventRow == null) {
        break missingId;
      }

      id = R.id.calorieShareEventText;
      TextView calorieShareEventText = ViewBindings.findChildViewById(rootView, id);
      if (calorieShareEventText == null) {
        break missingId;
      }

      id = R.id.calorieShareEventTime;
      TextView calorieShareEventTime = ViewBindings.findChildViewById(rootView, id);
      if (calorieShareEventTime == null) {
        break missingId;
      }

      id = R.id.calorieShareFriendArrow;
      ImageView calorieShareFriendArrow = ViewBindings.findChildViewById(rootView, id);
      if (calorieShareFriendArrow == null) {
        break missingId;
      }

      id = R.id.calorieShareFriendAvatar;
      ShapeableImageView calorieShareFriendAvatar = ViewBindings.findChildViewById(rootView, id);
      if (calorieShareFriendAvatar == null) {
        break missingId;
      }

      id = R.id.calorieShareFriendCard;
      ConstraintLayout calorieShareFriendCard = ViewBindings.findChildViewById(rootView, id);
      if (calorieShareFriendCard == null) {
        break missingId;
      }

      id = R.id.calorieShareFriendDays;
      TextView calorieShareFriendDays = ViewBindings.findChildViewById(rootView, id);
      if (calorieShareFriendDays == null) {
        break missingId;
      }

      id = R.id.calorieShareFriendName;
      TextView calorieShareFriendName = ViewBindings.findChildViewById(rootView, id);
      if (calorieShareFriendName == null) {
        break missingId;
      }

      id = R.id.calorieShareTitle;
      TextView calorieShareTitle = ViewBindings.findChildViewById(rootView, id);
      if (calorieShareTitle == null) {
        break missingId;
      }

      id = R.id.calorieTotalText;
      TextView calorieTotalText = ViewBindings.findChildViewById(rootView, id);
      if (calorieTotalText == null) {
        break missingId;
      }

      id = R.id.calorieUnitText;
      TextView calorieUnitText = ViewBindings.findChildViewById(rootView, id);
      if (calorieUnitText == null) {
        break missingId;
      }

      id = R.id.calorieValueRow;
      LinearLayout calorieValueRow = ViewBindings.findChildViewById(rootView, id);
      if (calorieValueRow == null) {
        break missingId;
      }

      id = R.id.calorieValueText;
      TextView calorieValueText = ViewBindings.findChildViewById(rootView, id);
      if (calorieValueText == null) {
        break missingId;
      }

      id = R.id.carbsMacroRing;
      HomeMacroRingView carbsMacroRing = ViewBindings.findChildViewById(rootView, id);
      if (carbsMacroRing == null) {
        break missingId;
      }

      id = R.id.crownButton;
      ImageView crownButton = ViewBindings.findChildViewById(rootView, id);
      if (crownButton == null) {
        break missingId;
      }

      id = R.id.dashboard;
      ConstraintLayout dashboard = ViewBindings.findChildViewById(rootView, id);
      if (dashboard == null) {
        break missingId;
      }

      id = R.id.dashboardSplit;
      Guideline dashboardSplit = ViewBindings.findChildViewById(rootView, id);
      if (dashboardSplit == null) {
        break missingId;
      }

      id = R.id.dietAllArrow;
      ImageView dietAllArrow = ViewBindings.findChildViewById(rootView, id);
      if (dietAllArrow == null) {
        break missingId;
      }

      id = R.id.dietAllClick;
      // No cast can fail here because the local is plain View. Only a missing id breaks out.
      View dietAllClick = ViewBindings.findChildViewById(rootView, id);
      if (dietAllClick == null) {
        break missingId;
      }

      id = R.id.dietAllText;
      TextView dietAllText = ViewBindings.findChildViewById(rootView, id);
      if (dietAllText == null) {
        break missingId;
      }

      id = R.id.dietCameraButton;
      ImageView dietCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (dietCameraButton == null) {
        break missingId;
      }

      id = R.id.dietCard;
      ConstraintLayout dietCard = ViewBindings.findChildViewById(rootView, id);
      if (dietCard == null) {
        break missingId;
      }

      id = R.id.dietMealList;
      LinearLayout dietMealList = ViewBindings.findChildViewById(rootView, id);
      if (dietMealList == null) {
        break missingId;
      }

      id = R.id.dietTitle;
      TextView dietTitle = ViewBindings.findChildViewById(rootView, id);
      if (dietTitle == null) {
        break missingId;
      }

      id = R.id.fatMacroRing;
      HomeMacroRingView fatMacroRing = ViewBindings.findChildViewById(rootView, id);
      if (fatMacroRing == null) {
        break missingId;
      }

      id = R.id.greetingText;
      TextView greetingText = ViewBindings.findChildViewById(rootView, id);
      if (greetingText == null) {
        break missingId;
      }

      id = R.id.homeRefresh;
      // A found view of a class other than SmartRefreshLayout fails on this assignment, not on the
      // null check.
      SmartRefreshLayout homeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (homeRefresh == null) {
        break missingId;
      }

      id = R.id.homeScroll;
      NestedScrollView homeScroll = ViewBindings.findChildViewById(rootView, id);
      if (homeScroll == null) {
        break missingId;
      }

      id = R.id.intakeArrow;
      ImageView intakeArrow = ViewBindings.findChildViewById(rootView, id);
      if (intakeArrow == null) {
        break missingId;
      }

      id = R.id.intakeCard;
      ConstraintLayout intakeCard = ViewBindings.findChildViewById(rootView, id);
      if (intakeCard == null) {
        break missingId;
      }

      id = R.id.intakeIcon;
      ImageView intakeIcon = ViewBindings.findChildViewById(rootView, id);
      if (intakeIcon == null) {
        break missingId;
      }

      id = R.id.intakeTitle;
      TextView intakeTitle = ViewBindings.findChildViewById(rootView, id);
      if (intakeTitle == null) {
        break missingId;
      }

      id = R.id.intakeValue;
      TextView intakeValue = ViewBindings.findChildViewById(rootView, id);
      if (intakeValue == null) {
        break missingId;
      }

      id = R.id.macroCard;
      LinearLayout macroCard = ViewBindings.findChildViewById(rootView, id);
      if (macroCard == null) {
        break missingId;
      }

      id = R.id.profileButton;
      ImageView profileButton = ViewBindings.findChildViewById(rootView, id);
      if (profileButton == null) {
        break missingId;
      }

      id = R.id.proteinMacroRing;
      HomeMacroRingView proteinMacroRing = ViewBindings.findChildViewById(rootView, id);
      if (proteinMacroRing == null) {
        break missingId;
      }

      id = R.id.quickCardsSplit;
      Guideline quickCardsSplit = ViewBindings.findChildViewById(rootView, id);
      if (quickCardsSplit == null) {
        break missingId;
      }

      id = R.id.todayDot;
      View todayDot = ViewBindings.findChildViewById(rootView, id);
      if (todayDot == null) {
        break missingId;
      }

      id = R.id.todayEmptyText;
      TextView todayEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (todayEmptyText == null) {
        break missingId;
      }

      id = R.id.todayTimeText;
      TextView todayTimeText = ViewBindings.findChildViewById(rootView, id);
      if (todayTimeText == null) {
        break missingId;
      }

      id = R.id.waterAddButton;
      ImageView waterAddButton = ViewBindings.findChildViewById(rootView, id);
      if (waterAddButton == null) {
        break missingId;
      }

      id = R.id.waterCard;
      ConstraintLayout waterCard = ViewBindings.findChildViewById(rootView, id);
      if (waterCard == null) {
        break missingId;
      }

      id = R.id.waterGoalText;
      TextView waterGoalText = ViewBindings.findChildViewById(rootView, id);
      if (waterGoalText == null) {
        break missingId;
      }

      id = R.id.waterIcon;
      ImageView waterIcon = ViewBindings.findChildViewById(rootView, id);
      if (waterIcon == null) {
        break missingId;
      }

      id = R.id.waterTitle;
      TextView waterTitle = ViewBindings.findChildViewById(rootView, id);
      if (waterTitle == null) {
        break missingId;
      }

      id = R.id.waterUnitText;
      TextView waterUnitText = ViewBindings.findChildViewById(rootView, id);
      if (waterUnitText == null) {
        break missingId;
      }

      id = R.id.waterValueText;
      TextView waterValueText = ViewBindings.findChildViewById(rootView, id);
      if (waterValueText == null) {
        break missingId;
      }

      id = R.id.weekCard;
      ConstraintLayout weekCard = ViewBindings.findChildViewById(rootView, id);
      if (weekCard == null) {
        break missingId;
      }

      id = R.id.weekRow;
      SwipeWeekRow weekRow = ViewBindings.findChildViewById(rootView, id);
      if (weekRow == null) {
        break missingId;
      }

      id = R.id.weightArrow;
      ImageView weightArrow = ViewBindings.findChildViewById(rootView, id);
      if (weightArrow == null) {
        break missingId;
      }

      id = R.id.weightCard;
      ConstraintLayout weightCard = ViewBindings.findChildViewById(rootView, id);
      if (weightCard == null) {
        break missingId;
      }

      id = R.id.weightDeltaText;
      TextView weightDeltaText = ViewBindings.findChildViewById(rootView, id);
      if (weightDeltaText == null) {
        break missingId;
      }

      id = R.id.weightIcon;
      ImageView weightIcon = ViewBindings.findChildViewById(rootView, id);
      if (weightIcon == null) {
        break missingId;
      }

      id = R.id.weightTitle;
      TextView weightTitle = ViewBindings.findChildViewById(rootView, id);
      if (weightTitle == null) {
        break missingId;
      }

      id = R.id.weightUnitText;
      TextView weightUnitText = ViewBindings.findChildViewById(rootView, id);
      if (weightUnitText == null) {
        break missingId;
      }

      id = R.id.weightValueText;
      // This is the last of the 69 lookups. Passing it means every required view was found with a
      // compatible class.
      TextView weightValueText = ViewBindings.findChildViewById(rootView, id);
      if (weightValueText == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only here, after every lookup has succeeded. A root
      // of another class therefore fails with ClassCastException rather than the missing-view
      // message. The argument order must match the constructor's parameter list.
      return new FragmentLegacyHomeBinding((ConstraintLayout) rootView, activityBurnArrow,
          activityBurnCard, activityBurnIcon, activityBurnTitle, activityBurnValue, calendarButton,
          calorieBadgeText, calorieCard, calorieRemainLabel, calorieRing, calorieShareBanner,
          calorieShareContent, calorieShareEventPointer, calorieShareEventRow, calorieShareEventText,
          calorieShareEventTime, calorieShareFriendArrow, calorieShareFriendAvatar,
          calorieShareFriendCard, calorieShareFriendDays, calorieShareFriendName, calorieShareTitle,
          calorieTotalText, calorieUnitText, calorieValueRow, calorieValueText, carbsMacroRing,
          crownButton, dashboard, dashboardSplit, dietAllArrow, dietAllClick, dietAllText,
          dietCameraButton, dietCard, dietMealList, dietTitle, fatMacroRing, greetingText,
          homeRefresh, homeScroll, intakeArrow, intakeCard, intakeIcon, intakeTitle, intakeValue,
          macroCard, profileButton, proteinMacroRing, quickCardsSplit, todayDot, todayEmptyText,
          todayTimeText, waterAddButton, waterCard, waterGoalText, waterIcon, waterTitle,
          waterUnitText, waterValueText, weekCard, weekRow, weightArrow, weightCard,
          weightDeltaText, weightIcon, weightTitle, weightUnitText, weightValueText);
    }
    // Reached only through a break, with id holding the first view not found. getResourceName
    // turns the int id into its full resource name, with package, type and entry, so the message
    // identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns null, which matches its NonNull return. Callers that
    // want to handle a layout mismatch must catch this exception around inflate or bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
