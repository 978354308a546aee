/*
 * Wraps one inflated weight-screen layout and gives typed, never-null handles to the views inside
 * it that carry IDs. A caller either passes a LayoutInflater to one of the inflate methods or
 * passes an already inflated view to bind. Both paths end in bind. bind looks up every required ID
 * in a fixed order, keeps each result in a local variable, and only then calls the private
 * constructor that stores them all in public final fields. Nothing here changes the views after
 * binding, and no state is shared between instances. If any ID is missing, binding fails with an
 * exception that names that ID, instead of returning a half-filled object.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.weight.WeightTrendChartView;

/**
 * Each public field is set exactly once, from the layout that bind received. Later code can
 * therefore read these fields without null checks for as long as it keeps this instance.
 */
public final class ActivityWeightBinding implements ViewBinding {
  /**
   * The top view of the layout, stored as the ConstraintLayout cast from the View passed to bind.
   * It stays private and is reached only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addButton;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView calendarButton;

  @NonNull
  public final ConstraintLayout dateBar;

  @NonNull
  public final TextView dateText;

  /**
   * dayScroll and statsScroll are both required. bind fails unless the layout contains both scroll
   * containers at once, whichever of them is visible.
   */
  @NonNull
  public final NestedScrollView dayScroll;

  @NonNull
  public final TextView deltaPrefix;

  @NonNull
  public final TextView deltaText;

  @NonNull
  public final TextView goalLabel;

  @NonNull
  public final TextView goalUnit;

  @NonNull
  public final TextView goalValue;

  @NonNull
  public final ImageView nextDateButton;

  @NonNull
  public final ImageView prevDateButton;

  @NonNull
  public final ConstraintLayout recordCard;

  @NonNull
  public final TextView recordEmptyText;

  /**
   * Typed as LinearLayout. The layout element with this ID must be a LinearLayout or a subclass,
   * or the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout recordList;

  @NonNull
  public final TextView recordTitle;

  @NonNull
  public final TextView remainLabel;

  @NonNull
  public final TextView remainUnit;

  @NonNull
  public final TextView remainValue;

  @NonNull
  public final TextView statsAverageLabel;

  @NonNull
  public final TextView statsAverageUnit;

  @NonNull
  public final TextView statsAverageValue;

  @NonNull
  public final ConstraintLayout statsChartCard;

  @NonNull
  public final TextView statsChartGoal;

  @NonNull
  public final TextView statsChartTitle;

  /**
   * Typed as the app's own WeightTrendChartView. The layout must declare that class, or a subclass
   * of it, under this ID for bind to succeed.
   */
  @NonNull
  public final WeightTrendChartView statsChartView;

  @NonNull
  public final TextView statsDaysLabel;

  @NonNull
  public final TextView statsDaysUnit;

  @NonNull
  public final TextView statsDaysValue;

  @NonNull
  public final TextView statsDeltaPrefix;

  @NonNull
  public final TextView statsDeltaText;

  @NonNull
  public final TextView statsGoalLabel;

  @NonNull
  public final TextView statsGoalUnit;

  @NonNull
  public final TextView statsGoalValue;

  /**
   * Guidelines are ConstraintLayout helper objects. They are still looked up by ID like any other
   * view, so bind rejects a layout where one of them lacks its ID.
   */
  @NonNull
  public final Guideline statsGuide1;

  @NonNull
  public final Guideline statsGuide2;

  @NonNull
  public final TextView statsMaxLabel;

  @NonNull
  public final TextView statsMaxUnit;

  @NonNull
  public final TextView statsMaxValue;

  @NonNull
  public final TextView statsMinLabel;

  @NonNull
  public final TextView statsMinUnit;

  @NonNull
  public final TextView statsMinValue;

  @NonNull
  public final ConstraintLayout statsRangeCard;

  /**
   * Typed as plain View, so any view class in the layout satisfies this ID. The narrower field
   * types elsewhere limit what the layout may contain.
   */
  @NonNull
  public final View statsRangeDivider1;

  @NonNull
  public final View statsRangeDivider2;

  @NonNull
  public final Guideline statsRangeGuide1;

  @NonNull
  public final Guideline statsRangeGuide2;

  @NonNull
  public final TextView statsRemainLabel;

  @NonNull
  public final TextView statsRemainUnit;

  @NonNull
  public final TextView statsRemainValue;

  @NonNull
  public final NestedScrollView statsScroll;

  @NonNull
  public final ConstraintLayout statsSummaryCard;

  @NonNull
  public final ConstraintLayout summaryCard;

  @NonNull
  public final View summaryDivider1;

  @NonNull
  public final View summaryDivider2;

  @NonNull
  public final Guideline summaryGuide1;

  @NonNull
  public final Guideline summaryGuide2;

  /**
   * tabBar and the four tab TextViews are separate fields. Code that uses the tabs reaches each
   * one directly, without walking tabBar's children.
   */
  @NonNull
  public final LinearLayout tabBar;

  @NonNull
  public final TextView tabDay;

  @NonNull
  public final TextView tabMonth;

  @NonNull
  public final TextView tabWeek;

  @NonNull
  public final TextView tabYear;

  @NonNull
  public final LinearLayout tipCard;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView todayLabel;

  @NonNull
  public final TextView todayUnit;

  @NonNull
  public final TextView todayValue;

  @NonNull
  public final TextView unitButton;

  /**
   * Private, and called only from bind after every lookup has returned non-null, so no field is
   * ever null. Many parameters share the type TextView. Swapping two arguments here or in the call
   * in bind would still compile but would silently wire the wrong views to the fields, so the two
   * orders must be kept in step.
   */
  private ActivityWeightBinding(@NonNull ConstraintLayout rootView, @NonNull TextView addButton,
      @NonNull ImageView backButton, @NonNull ImageView calendarButton,
      @NonNull ConstraintLayout dateBar, @NonNull TextView dateText,
      @NonNull NestedScrollView dayScroll, @NonNull TextView deltaPrefix,
      @NonNull TextView deltaText, @NonNull TextView goalLabel, @NonNull TextView goalUnit,
      @NonNull TextView goalValue, @NonNull ImageView nextDateButton,
      @NonNull ImageView prevDateButton, @NonNull ConstraintLayout recordCard,
      @NonNull TextView recordEmptyText, @NonNull LinearLayout recordList,
      @NonNull TextView recordTitle, @NonNull TextView remainLabel, @NonNull TextView remainUnit,
      @NonNull TextView remainValue, @NonNull TextView statsAverageLabel,
      @NonNull TextView statsAverageUnit, @NonNull TextView statsAverageValue,
      @NonNull ConstraintLayout statsChartCard, @NonNull TextView statsChartGoal,
      @NonNull TextView statsChartTitle, @NonNull WeightTrendChartView statsChartView,
      @NonNull TextView statsDaysLabel, @NonNull TextView statsDaysUnit,
      @NonNull TextView statsDaysValue, @NonNull TextView statsDeltaPrefix,
      @NonNull TextView statsDeltaText, @NonNull TextView statsGoalLabel,
      @NonNull TextView statsGoalUnit, @NonNull TextView statsGoalValue,
      @NonNull Guideline statsGuide1, @NonNull Guideline statsGuide2, @NonNull TextView statsMaxLabel,
      @NonNull TextView statsMaxUnit, @NonNull TextView statsMaxValue,
      @NonNull TextView statsMinLabel, @NonNull TextView statsMinUnit,
      @NonNull TextView statsMinValue, @NonNull ConstraintLayout statsRangeCard,
      @NonNull View statsRangeDivider1, @NonNull View statsRangeDivider2,
      @NonNull Guideline statsRangeGuide1, @NonNull Guideline statsRangeGuide2,
      @NonNull TextView statsRemainLabel, @NonNull TextView statsRemainUnit,
      @NonNull TextView statsRemainValue, @NonNull NestedScrollView statsScroll,
      @NonNull ConstraintLayout statsSummaryCard, @NonNull ConstraintLayout summaryCard,
      @NonNull View summaryDivider1, @NonNull View summaryDivider2,
      @NonNull Guideline summaryGuide1, @NonNull Guideline summaryGuide2,
      @NonNull LinearLayout tabBar, @NonNull TextView tabDay, @NonNull TextView tabMonth,
      @NonNull TextView tabWeek, @NonNull TextView tabYear, @NonNull LinearLayout tipCard,
      @NonNull TextView titleText, @NonNull TextView todayLabel, @NonNull TextView todayUnit,
      @NonNull TextView todayValue, @NonNull TextView unitButton) {
    // Plain field copies. All lookup, type checking and failure handling happen in bind before
    // this runs.
    this.rootView = rootView;
    this.addButton = addButton;
    this.backButton = backButton;
    this.calendarButton = calendarButton;
    this.dateBar = dateBar;
    this.dateText = dateText;
    this.dayScroll = dayScroll;
    this.deltaPrefix = deltaPrefix;
    this.deltaText = deltaText;
    this.goalLabel = goalLabel;
    this.goalUnit = goalUnit;
    this.goalValue = goalValue;
    this.nextDateButton = nextDateButton;
    this.prevDateButton = prevDateButton;
    this.recordCard = recordCard;
    this.recordEmptyText = recordEmptyText;
    this.recordList = recordList;
    this.recordTitle = recordTitle;
    this.remainLabel = remainLabel;
    this.remainUnit = remainUnit;
    this.remainValue = remainValue;
    this.statsAverageLabel = statsAverageLabel;
    this.statsAverageUnit = statsAverageUnit;
    this.statsAverageValue = statsAverageValue;
    this.statsChartCard = statsChartCard;
    this.statsChartGoal = statsChartGoal;
    this.statsChartTitle = statsChartTitle;
    this.statsChartView = statsChartView;
    this.statsDaysLabel = statsDaysLabel;
    this.statsDaysUnit = statsDaysUnit;
    this.statsDaysValue = statsDaysValue;
    this.statsDeltaPrefix = statsDeltaPrefix;
    this.statsDeltaText = statsDeltaText;
    this.statsGoalLabel = statsGoalLabel;
    this.statsGoalUnit = statsGoalUnit;
    this.statsGoalValue = statsGoalValue;
    this.statsGuide1 = statsGuide1;
    this.statsGuide2 = statsGuide2;
    this.statsMaxLabel = statsMaxLabel;
    this.statsMaxUnit = statsMaxUnit;
    this.statsMaxValue = statsMaxValue;
    this.statsMinLabel = statsMinLabel;
    this.statsMinUnit = statsMinUnit;
    this.statsMinValue = statsMinValue;
    this.statsRangeCard = statsRangeCard;
    this.statsRangeDivider1 = statsRangeDivider1;
    this.statsRangeDivider2 = statsRangeDivider2;
    this.statsRangeGuide1 = statsRangeGuide1;
    this.statsRangeGuide2 = statsRangeGuide2;
    this.statsRemainLabel = statsRemainLabel;
    this.statsRemainUnit = statsRemainUnit;
    this.statsRemainValue = statsRemainValue;
    this.statsScroll = statsScroll;
    this.statsSummaryCard = statsSummaryCard;
    this.summaryCard = summaryCard;
    this.summaryDivider1 = summaryDivider1;
    this.summaryDivider2 = summaryDivider2;
    this.summaryGuide1 = summaryGuide1;
    this.summaryGuide2 = summaryGuide2;
    this.tabBar = tabBar;
    this.tabDay = tabDay;
    this.tabMonth = tabMonth;
    this.tabWeek = tabWeek;
    this.tabYear = tabYear;
    this.tipCard = tipCard;
    this.titleText = titleText;
    this.todayLabel = todayLabel;
    this.todayUnit = todayUnit;
    this.todayValue = todayValue;
    this.unitButton = unitButton;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout. It returns the same object bind
   * received as its rootView argument, not a new view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false. The inflated root gets no
   * parent-derived layout params and is not added to any view tree. The caller decides where it
   * goes.
   */
  @NonNull
  public static ActivityWeightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWeightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when attaching is requested. LayoutInflater
    // returns the parent instead of the new root when it attaches, and bind needs the new root.
    // Passing parent still lets the inflater build layout params suited to it.
    View root = inflater.inflate(R.layout.activity_weight, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly. With a null parent this line throws before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView. A failure in bind therefore leaves the new root already
    // attached to parent.
    return bind(root);
  }

  /**
   * Accepts any already inflated view, such as one from an adapter or an inflate call made
   * elsewhere. It either returns a fully populated binding or throws. It never returns null and
   * never a partly filled object.
   */
  @NonNull
  public static ActivityWeightBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block, so after a break it still holds the ID of the lookup
    // that failed. The error path below reads it.
    int id;
    // A labeled block is used instead of a flag per lookup. Any null result breaks out to the
    // error path. The success path returns from inside the block, so the code after the block runs
    // only on failure.
    missingId: {
      // Every step sets id before looking it up. The lookups run in this fixed order, so only the
      // first missing ID is reported. For example, if both tabDay and unitButton were absent, the
      // message would name tabDay.
      id = R.id.addButton;
      // findChildViewById is generic, and assigning its result to a typed local inserts a cast. An
      // element of the wrong class with this ID throws ClassCastException here, not the missing-ID
      // exception.
      TextView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.calendarButton;
      ImageView calendarButton = ViewBindings.findChildViewById(rootView, id);
      if (calendarButton == null) {
        break missingId;
      }

      id = R.id.dateBar;
      ConstraintLayout dateBar = ViewBindings.findChildViewById(rootView, id);
      if (dateBar == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      // Like every lookup in this block, a null result stops binding at once, and none of the
      // later IDs are checked.
      id = R.id.dayScroll;
      NestedScrollView dayScroll = ViewBindings.findChildViewById(rootView, id);
      if (dayScroll == null) {
        break missingId;
      }

      id = R.id.deltaPrefix;
      TextView deltaPrefix = ViewBindings.findChildViewById(rootView, id);
      if (deltaPrefix == null) {
        break missingId;
      }

      id = R.id.deltaText;
      TextView deltaText = ViewBindings.findChildViewById(rootView, id);
      if (deltaText == null) {
        break missingId;
      }

      id = R.id.goalLabel;
      TextView goalLabel = ViewBindings.findChildViewById(rootView, id);
      if (goalLabel == null) {
        break missingId;
      }

      id = R.id.goalUnit;
      TextView goalUnit = ViewBindings.findChildViewById(rootView, id);
      if (goalUnit == null) {
        break missingId;
      }

      id = R.id.goalValue;
      TextView goalValue = ViewBindings.findChildViewById(rootView, id);
      if (goalValue == null) {
        break missingId;
      }

      id = R.id.nextDateButton;
      ImageView nextDateButton = ViewBindings.findChildViewById(rootView, id);
      if (nextDateButton == null) {
        break missingId;
      }

      id = R.id.prevDateButton;
      ImageView prevDateButton = ViewBindings.findChildViewById(rootView, id);
      if (prevDateButton == null) {
        break missingId;
      }

      id = R.id.recordCard;
      ConstraintLayout recordCard = ViewBindings.findChildViewById(rootView, id);
      if (recordCard == null) {
        break missingId;
      }

      id = R.id.recordEmptyText;
      TextView recordEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (recordEmptyText == null) {
        break missingId;
      }

      id = R.id.recordList;
      // The LinearLayout type is enforced at this assignment. A different container class under
      // recordList fails here with ClassCastException, even though the ID exists.
      LinearLayout recordList = ViewBindings.findChildViewById(rootView, id);
      if (recordList == null) {
        break missingId;
      }

      id = R.id.recordTitle;
      TextView recordTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordTitle == null) {
        break missingId;
      }

      id = R.id.remainLabel;
      TextView remainLabel = ViewBindings.findChildViewById(rootView, id);
      if (remainLabel == null) {
        break missingId;
      }

      id = R.id.remainUnit;
      TextView remainUnit = ViewBindings.findChildViewById(rootView, id);
      if (remainUnit == null) {
        break missingId;
      }

      id = R.id.remainValue;
      TextView remainValue = ViewBindings.findChildViewById(rootView, id);
      if (remainValue == null) {
        break missingId;
      }

      id = R.id.statsAverageLabel;
      TextView statsAverageLabel = ViewBindings.findChildViewById(rootView, id);
      if (statsAverageLabel == null) {
        break missingId;
      }

      id = R.id.statsAverageUnit;
      TextView statsAverageUnit = ViewBindings.findChildViewById(rootView, id);
      if (statsAverageUnit == null) {
        break missingId;
      }

      id = R.id.statsAverageValue;
      TextView statsAverageValue = ViewBindings.findChildViewById(rootView, id);
      if (statsAverageValue == null) {
        break missingId;
      }

      id = R.id.statsChartCard;
      ConstraintLayout statsChartCard = ViewBindings.findChildViewById(rootView, id);
      if (statsChartCard == null) {
        break missingId;
      }

      id = R.id.statsChartGoal;
      TextView statsChartGoal = ViewBindings.findChildViewById(rootView, id);
      if (statsChartGoal == null) {
        break missingId;
      }

      id = R.id.statsChartTitle;
      TextView statsChartTitle = ViewBindings.findChildViewById(rootView, id);
      if (statsChartTitle == null) {
        break missingId;
      }

      id = R.id.statsChartView;
      // This assignment checks that the element is a WeightTrendChartView. The check costs nothing
      // extra when the layout declares that class.
      WeightTrendChartView statsChartView = ViewBindings.findChildViewById(rootView, id);
      if (statsChartView == null) {
        break missingId;
      }

      id = R.id.statsDaysLabel;
      TextView statsDaysLabel = ViewBindings.findChildViewById(rootView, id);
      if (statsDaysLabel == null) {
        break missingId;
      }

      id = R.id.statsDaysUnit;
      TextView statsDaysUnit = ViewBindings.findChildViewById(rootView, id);
      if (statsDaysUnit == null) {
        break missingId;
      }

      id = R.id.statsDaysValue;
      TextView statsDaysValue = ViewBindings.findChildViewById(rootView, id);
      if (statsDaysValue == null) {
        break missingId;
      }

      id = R.id.statsDeltaPrefix;
      TextView statsDeltaPrefix = ViewBindings.findChildViewById(rootView, id);
      if (statsDeltaPrefix == null) {
        break missingId;
      }

      id = R.id.statsDeltaText;
      TextView statsDeltaText = ViewBindings.findChildViewById(rootView, id);
      if (statsDeltaText == null) {
        break missingId;
      }

      id = R.id.statsGoalLabel;
      TextView statsGoalLabel = ViewBindings.findChildViewById(rootView, id);
      if (statsGoalLabel == null) {
        break missingId;
      }

      id = R.id.statsGoalUnit;
      TextView statsGoalUnit = ViewBindings.findChildViewById(rootView, id);
      if (statsGoalUnit == null) {
        break missingId;
      }

      id = R.id.statsGoalValue;
      TextView statsGoalValue = ViewBindings.findChildViewById(rootView, id);
      if (statsGoalValue == null) {
        break missingId;
      }

      id = R.id.statsGuide1;
      // Guideline lookups follow the same rule as the others. A missing guideline ID aborts
      // binding with its resource name in the message.
      Guideline statsGuide1 = ViewBindings.findChildViewById(rootView, id);
      if (statsGuide1 == null) {
        break missingId;
      }

      id = R.id.statsGuide2;
      Guideline statsGuide2 = ViewBindings.findChildViewById(rootView, id);
      if (statsGuide2 == null) {
        break missingId;
      }

      id = R.id.statsMaxLabel;
      TextView statsMaxLabel = ViewBindings.findChildViewById(rootView, id);
      if (statsMaxLabel == null) {
        break missingId;
      }

      id = R.id.statsMaxUnit;
      TextView statsMaxUnit = ViewBindings.findChildViewById(rootView, id);
      if (statsMaxUnit == null) {
        break missingId;
      }

      id = R.id.statsMaxValue;
      TextView statsMaxValue = ViewBindings.findChildViewById(rootView, id);
      if (statsMaxValue == null) {
        break missingId;
      }

      id = R.id.statsMinLabel;
      TextView statsMinLabel = ViewBindings.findChildViewById(rootView, id);
      if (statsMinLabel == null) {
        break missingId;
      }

      id = R.id.statsMinUnit;
      TextView statsMinUnit = ViewBindings.findChildViewById(rootView, id);
      if (statsMinUnit == null) {
        break missingId;
      }

      id = R.id.statsMinValue;
      TextView statsMinValue = ViewBindings.findChildViewById(rootView, id);
      if (statsMinValue == null) {
        break missingId;
      }

      id = R.id.statsRangeCard;
      ConstraintLayout statsRangeCard = ViewBindings.findChildViewById(rootView, id);
      if (statsRangeCard == null) {
        break missingId;
      }

      id = R.id.statsRangeDivider1;
      // No narrowing cast applies here beyond View, so only presence is checked for this divider,
      // not its class.
      View statsRangeDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (statsRangeDivider1 == null) {
        break missingId;
      }

      id = R.id.statsRangeDivider2;
      View statsRangeDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (statsRangeDivider2 == null) {
        break missingId;
      }

      id = R.id.statsRangeGuide1;
      Guideline statsRangeGuide1 = ViewBindings.findChildViewById(rootView, id);
      if (statsRangeGuide1 == null) {
        break missingId;
      }

      id = R.id.statsRangeGuide2;
      Guideline statsRangeGuide2 = ViewBindings.findChildViewById(rootView, id);
      if (statsRangeGuide2 == null) {
        break missingId;
      }

      id = R.id.statsRemainLabel;
      TextView statsRemainLabel = ViewBindings.findChildViewById(rootView, id);
      if (statsRemainLabel == null) {
        break missingId;
      }

      id = R.id.statsRemainUnit;
      TextView statsRemainUnit = ViewBindings.findChildViewById(rootView, id);
      if (statsRemainUnit == null) {
        break missingId;
      }

      id = R.id.statsRemainValue;
      TextView statsRemainValue = ViewBindings.findChildViewById(rootView, id);
      if (statsRemainValue == null) {
        break missingId;
      }

      id = R.id.statsScroll;
      // The second scroll container is checked here, well after dayScroll. If both were missing,
      // the message would name dayScroll, because it is looked up first.
      NestedScrollView statsScroll = ViewBindings.findChildViewById(rootView, id);
      if (statsScroll == null) {
        break missingId;
      }

      id = R.id.statsSummaryCard;
      ConstraintLayout statsSummaryCard = ViewBindings.findChildViewById(rootView, id);
      if (statsSummaryCard == null) {
        break missingId;
      }

      id = R.id.summaryCard;
      ConstraintLayout summaryCard = ViewBindings.findChildViewById(rootView, id);
      if (summaryCard == null) {
        break missingId;
      }

      id = R.id.summaryDivider1;
      View summaryDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (summaryDivider1 == null) {
        break missingId;
      }

      id = R.id.summaryDivider2;
      View summaryDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (summaryDivider2 == null) {
        break missingId;
      }

      id = R.id.summaryGuide1;
      Guideline summaryGuide1 = ViewBindings.findChildViewById(rootView, id);
      if (summaryGuide1 == null) {
        break missingId;
      }

      id = R.id.summaryGuide2;
      Guideline summaryGuide2 = ViewBindings.findChildViewById(rootView, id);
      if (summaryGuide2 == null) {
        break missingId;
      }

      // tabBar is checked before its tabs. Each tab is still looked up from rootView, not from
      // tabBar, so a tab with its ID anywhere in the layout satisfies its lookup.
      id = R.id.tabBar;
      LinearLayout tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.tabDay;
      TextView tabDay = ViewBindings.findChildViewById(rootView, id);
      if (tabDay == null) {
        break missingId;
      }

      id = R.id.tabMonth;
      TextView tabMonth = ViewBindings.findChildViewById(rootView, id);
      if (tabMonth == null) {
        break missingId;
      }

      id = R.id.tabWeek;
      TextView tabWeek = ViewBindings.findChildViewById(rootView, id);
      if (tabWeek == null) {
        break missingId;
      }

      id = R.id.tabYear;
      TextView tabYear = ViewBindings.findChildViewById(rootView, id);
      if (tabYear == null) {
        break missingId;
      }

      id = R.id.tipCard;
      LinearLayout tipCard = ViewBindings.findChildViewById(rootView, id);
      if (tipCard == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.todayLabel;
      TextView todayLabel = ViewBindings.findChildViewById(rootView, id);
      if (todayLabel == null) {
        break missingId;
      }

      id = R.id.todayUnit;
      TextView todayUnit = ViewBindings.findChildViewById(rootView, id);
      if (todayUnit == null) {
        break missingId;
      }

      id = R.id.todayValue;
      TextView todayValue = ViewBindings.findChildViewById(rootView, id);
      if (todayValue == null) {
        break missingId;
      }

      id = R.id.unitButton;
      // The last required lookup. Reaching the return below means every ID from addButton through
      // unitButton resolved to a view.
      TextView unitButton = ViewBindings.findChildViewById(rootView, id);
      if (unitButton == null) {
        break missingId;
      }

      // The cast of rootView to ConstraintLayout happens only after every child lookup has
      // succeeded. A root of another class throws ClassCastException here, even when all the IDs
      // are present. The argument order must match the constructor's parameter order.
      return new ActivityWeightBinding((ConstraintLayout) rootView, addButton, backButton,
          calendarButton, dateBar, dateText, dayScroll, deltaPrefix, deltaText, goalLabel,
          goalUnit, goalValue, nextDateButton, prevDateButton, recordCard, recordEmptyText,
          recordList, recordTitle, remainLabel, remainUnit, remainValue, statsAverageLabel,
          statsAverageUnit, statsAverageValue, statsChartCard, statsChartGoal, statsChartTitle,
          statsChartView, statsDaysLabel, statsDaysUnit, statsDaysValue, statsDeltaPrefix,
          statsDeltaText, statsGoalLabel, statsGoalUnit, statsGoalValue, statsGuide1, statsGuide2,
          statsMaxLabel, statsMaxUnit, statsMaxValue, statsMinLabel, statsMinUnit, statsMinValue,
          statsRangeCard, statsRangeDivider1, statsRangeDivider2, statsRangeGuide1, statsRangeGuide2,
          statsRemainLabel, statsRemainUnit, statsRemainValue, statsScroll, statsSummaryCard,
          summaryCard, summaryDivider1, summaryDivider2, summaryGuide1, summaryGuide2, tabBar, tabDay,
          tabMonth, tabWeek, tabYear, tipCard, titleText, todayLabel, todayUnit, todayValue,
          unitButton);
    }
    // Runs only after a break. getResourceName turns the numeric ID saved in id into its readable
    // package-qualified name, so the message shows which view was missing instead of a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as NullPointerException. Callers that catch exceptions around
    // bind or inflate should expect this type for a mismatched layout, and ClassCastException for
    // a wrong view class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
