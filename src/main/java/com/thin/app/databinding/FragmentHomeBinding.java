/*
 * Turns the home screen layout into one object with a typed, non-null reference to each of its
 * named child views. Callers take one of two paths: inflate builds the view tree from
 * R.layout.fragment_home and may attach it to a parent, then hands the tree to bind; bind takes a
 * tree that already exists. bind looks up every required id in a fixed order and stops at the
 * first one it cannot find, throwing an exception that names it. Only when every lookup succeeds
 * does it call the private constructor, which stores each view in a final field so the set of
 * references never changes afterwards. getRoot gives back the top-level container that the caller
 * places on screen.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.thin.app.R;
import com.thin.app.home.HomeBodyMeasureCardView;
import com.thin.app.home.HomeCalorieRingView;
import com.thin.app.home.HomeCustomRecipeView;
import com.thin.app.home.HomeHourlyChartView;
import com.thin.app.home.HomeNutritionRingView;
import com.thin.app.home.HomeWeightWeekView;
import com.thin.app.home.SwipeWeekRow;
import com.thin.app.period.HomePeriodCardView;

/**
 * Holds plain references into one inflated view tree and nothing else. It adds no listeners and no
 * state of its own, so all behaviour belongs to the views it points at. While an instance is
 * reachable, every view in the tree also stays reachable through these fields. Every field is
 * final and set once by the constructor, so a new tree needs a new instance from bind or inflate.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. Its type is ConstraintLayout because bind casts
   * the tree's top view to that type before building the object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HomeBodyMeasureCardView bodyMeasureCard;

  @NonNull
  public final ImageView calendarButton;

  @NonNull
  public final ConstraintLayout calorieCard;

  @NonNull
  public final HomeHourlyChartView calorieChart;

  @NonNull
  public final TextView calorieRemainLabel;

  @NonNull
  public final HomeCalorieRingView calorieRing;

  @NonNull
  public final TextView calorieTotalText;

  @NonNull
  public final TextView calorieUnitText;

  @NonNull
  public final TextView calorieValueText;

  @NonNull
  public final ProgressBar carbsProgress;

  @NonNull
  public final TextView carbsText;

  @NonNull
  public final ImageView crownButton;

  @NonNull
  public final HomeCustomRecipeView customRecipeCard;

  @NonNull
  public final ConstraintLayout dashboard;

  /**
   * A Guideline still has an id, so it is looked up and bound like any visible view, and its
   * position can be changed at run time through this reference.
   */
  @NonNull
  public final Guideline dashboardSplit;

  @NonNull
  public final ImageView dietAllArrow;

  /**
   * Typed as plain View, so the layout may use any view class for this id and the lookup in bind
   * still succeeds.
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
  public final ProgressBar fatProgress;

  @NonNull
  public final TextView fatText;

  @NonNull
  public final TextView greetingText;

  /**
   * Its type is SmartRefreshLayout from the com.scwang refresh library. The lookup in bind
   * therefore only matches when the layout uses that class, or a subclass, for this id.
   */
  @NonNull
  public final SmartRefreshLayout homeRefresh;

  @NonNull
  public final NestedScrollView homeScroll;

  @NonNull
  public final ConstraintLayout nutritionCard;

  @NonNull
  public final HomeNutritionRingView nutritionRing;

  @NonNull
  public final TextView nutritionTitle;

  @NonNull
  public final HomePeriodCardView periodCard;

  @NonNull
  public final ProgressBar proteinProgress;

  @NonNull
  public final TextView proteinText;

  @NonNull
  public final ConstraintLayout stepsCard;

  @NonNull
  public final HomeHourlyChartView stepsChart;

  @NonNull
  public final TextView stepsDateText;

  @NonNull
  public final TextView stepsStatusText;

  @NonNull
  public final TextView stepsTitle;

  @NonNull
  public final TextView stepsUnitText;

  @NonNull
  public final TextView stepsValueText;

  /**
   * Plain View like dietAllClick. Nothing beyond View methods is reachable through it without a
   * cast.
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
  public final LinearLayout waterCupRow;

  @NonNull
  public final TextView waterDateText;

  @NonNull
  public final TextView waterGoalText;

  @NonNull
  public final TextView waterTitle;

  @NonNull
  public final TextView waterUnitText;

  @NonNull
  public final TextView waterValueText;

  @NonNull
  public final ConstraintLayout weekCard;

  @NonNull
  public final SwipeWeekRow weekRow;

  @NonNull
  public final ImageView weightAddButton;

  @NonNull
  public final ConstraintLayout weightCard;

  /**
   * A Barrier is a ConstraintLayout helper, not a drawn view. It is still found by id, so removing
   * it from the layout makes bind fail just as a missing text view would.
   */
  @NonNull
  public final Barrier weightInfoEndBarrier;

  @NonNull
  public final HomeWeightWeekView weightSpark;

  @NonNull
  public final TextView weightTargetText;

  @NonNull
  public final TextView weightTitle;

  @NonNull
  public final TextView weightUnitText;

  @NonNull
  public final TextView weightValueText;

  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull HomeBodyMeasureCardView bodyMeasureCard, @NonNull ImageView calendarButton,
      @NonNull ConstraintLayout calorieCard, @NonNull HomeHourlyChartView calorieChart,
      @NonNull TextView calorieRemainLabel, @NonNull HomeCalorieRingView calorieRing,
      @NonNull TextView calorieTotalText, @NonNull TextView calorieUnitText,
      @NonNull TextView calorieValueText, @NonNull ProgressBar carbsProgress,
      @NonNull TextView carbsText, @NonNull ImageView crownButton,
      @NonNull HomeCustomRecipeView customRecipeCard, @NonNull ConstraintLayout dashboard,
      @NonNull Guideline dashboardSplit, @NonNull ImageView dietAllArrow, @NonNull View dietAllClick,
      @NonNull TextView dietAllText, @NonNull ImageView dietCameraButton,
      @NonNull ConstraintLayout dietCard, @NonNull LinearLayout dietMealList,
      @NonNull TextView dietTitle, @NonNull ProgressBar fatProgress, @NonNull TextView fatText,
      @NonNull TextView greetingText, @NonNull SmartRefreshLayout homeRefresh,
      @NonNull NestedScrollView homeScroll, @NonNull ConstraintLayout nutritionCard,
      @NonNull HomeNutritionRingView nutritionRing, @NonNull TextView nutritionTitle,
      @NonNull HomePeriodCardView periodCard, @NonNull ProgressBar proteinProgress,
      @NonNull TextView proteinText, @NonNull ConstraintLayout stepsCard,
      @NonNull HomeHourlyChartView stepsChart, @NonNull TextView stepsDateText,
      @NonNull TextView stepsStatusText, @NonNull TextView stepsTitle,
      @NonNull TextView stepsUnitText, @NonNull TextView stepsValueText, @NonNull View todayDot,
      @NonNull TextView todayEmptyText, @NonNull TextView todayTimeText,
      @NonNull ImageView waterAddButton, @NonNull ConstraintLayout waterCard,
      @NonNull LinearLayout waterCupRow, @NonNull TextView waterDateText,
      @NonNull TextView waterGoalText, @NonNull TextView waterTitle,
      @NonNull TextView waterUnitText, @NonNull TextView waterValueText,
      @NonNull ConstraintLayout weekCard, @NonNull SwipeWeekRow weekRow,
      @NonNull ImageView weightAddButton, @NonNull ConstraintLayout weightCard,
      @NonNull Barrier weightInfoEndBarrier, @NonNull HomeWeightWeekView weightSpark,
      @NonNull TextView weightTargetText, @NonNull TextView weightTitle,
      @NonNull TextView weightUnitText, @NonNull TextView weightValueText) {
    // Arguments are matched by position, not by name. Many neighbouring parameters share a type,
    // such as TextView, so swapping two of them in the call from bind would still compile but
    // would wire each field to the wrong view. Any new view must be added at the same position in
    // the parameter list, in these assignments and in that call.
    this.rootView = rootView;
    this.bodyMeasureCard = bodyMeasureCard;
    this.calendarButton = calendarButton;
    this.calorieCard = calorieCard;
    this.calorieChart = calorieChart;
    this.calorieRemainLabel = calorieRemainLabel;
    this.calorieRing = calorieRing;
    this.calorieTotalText = calorieTotalText;
    this.calorieUnitText = calorieUnitText;
    this.calorieValueText = calorieValueText;
    this.carbsProgress = carbsProgress;
    this.carbsText = carbsText;
    this.crownButton = crownButton;
    this.customRecipeCard = customRecipeCard;
    this.dashboard = dashboard;
    this.dashboardSplit = dashboardSplit;
    this.dietAllArrow = dietAllArrow;
    this.dietAllClick = dietAllClick;
    this.dietAllText = dietAllText;
    this.dietCameraButton = dietCameraButton;
    this.dietCard = dietCard;
    this.dietMealList = dietMealList;
    this.dietTitle = dietTitle;
    this.fatProgress = fatProgress;
    this.fatText = fatText;
    this.greetingText = greetingText;
    this.homeRefresh = homeRefresh;
    this.homeScroll = homeScroll;
    this.nutritionCard = nutritionCard;
    this.nutritionRing = nutritionRing;
    this.nutritionTitle = nutritionTitle;
    this.periodCard = periodCard;
    this.proteinProgress = proteinProgress;
    this.proteinText = proteinText;
    this.stepsCard = stepsCard;
    this.stepsChart = stepsChart;
    this.stepsDateText = stepsDateText;
    this.stepsStatusText = stepsStatusText;
    this.stepsTitle = stepsTitle;
    this.stepsUnitText = stepsUnitText;
    this.stepsValueText = stepsValueText;
    this.todayDot = todayDot;
    this.todayEmptyText = todayEmptyText;
    this.todayTimeText = todayTimeText;
    this.waterAddButton = waterAddButton;
    this.waterCard = waterCard;
    this.waterCupRow = waterCupRow;
    this.waterDateText = waterDateText;
    this.waterGoalText = waterGoalText;
    this.waterTitle = waterTitle;
    this.waterUnitText = waterUnitText;
    this.waterValueText = waterValueText;
    this.weekCard = weekCard;
    this.weekRow = weekRow;
    this.weightAddButton = weightAddButton;
    this.weightCard = weightCard;
    this.weightInfoEndBarrier = weightInfoEndBarrier;
    this.weightSpark = weightSpark;
    this.weightTargetText = weightTargetText;
    this.weightTitle = weightTitle;
    this.weightUnitText = weightUnitText;
    this.weightValueText = weightValueText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object on every call. It is the top of the inflated tree, not a copy.
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater ignores the layout_ attributes on the layout's top
    // element. The caller must set layout parameters, or add the root to a container that supplies
    // its own, before those attributes take effect.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. Because a
    // non-null parent is passed, the root still gets layout parameters generated from that parent.
    // The layout is always inflated against the parent given here, whatever the flag.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // When attachToParent is true the parent must be non-null. A null parent with true fails with
    // a NullPointerException at addView, after the tree has already been inflated.
    if (attachToParent) {
      // Attaching by hand, rather than through the inflater, keeps the returned root equal to the
      // layout's own top view. bind below then receives that view, and not the parent.
      parent.addView(root);
    }
    // The inflated tree goes through the same lookup as any outside tree. An inflated layout that
    // lacks a required id therefore throws here, and the caller gets no binding.
    return bind(root);
  }

  /**
   * The caller must pass the top view of a fragment_home tree. Lookups search below this view for
   * each id. The same view is then cast to ConstraintLayout, so passing a child or a different
   * layout fails either with the missing-view exception or with a ClassCastException.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id kept for the error message.
    int id;
    // The block can only end in two ways: the return at its end, or a break. So reaching the code
    // after it always means some lookup failed, and id then holds the last id tried. The order of
    // the checks decides which id is reported. For example, if both calorieRing and weightTitle
    // are absent, calorieRing is checked first, so it is the one named in the exception.
    missingId: {
      id = R.id.bodyMeasureCard;
      // The lookup returns a generic type that is inferred from the variable. If the layout puts
      // some other view class under this id, the implicit cast on assignment throws a
      // ClassCastException rather than producing null and the missing-view message.
      HomeBodyMeasureCardView bodyMeasureCard = ViewBindings.findChildViewById(rootView, id);
      if (bodyMeasureCard == null) {
        break missingId;
      }

      id = R.id.calendarButton;
      ImageView calendarButton = ViewBindings.findChildViewById(rootView, id);
      if (calendarButton == null) {
        break missingId;
      }

      id = R.id.calorieCard;
      ConstraintLayout calorieCard = ViewBindings.findChildViewById(rootView, id);
      if (calorieCard == null) {
        break missingId;
      }

      id = R.id.calorieChart;
      HomeHourlyChartView calorieChart = ViewBindings.findChildViewById(rootView, id);
      if (calorieChart == null) {
        break missingId;
      }

      id = R.id.calorieRemainLabel;
      TextView calorieRemainLabel = ViewBindings.findChildViewById(rootView, id);
      if (calorieRemainLabel == null) {
        break missingId;
      }

      id = R.id.calorieRing;
      HomeCalorieRingView calorieRing = ViewBindings.findChildViewById(rootView, id);
      if (calorieRing == null) {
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

      id = R.id.calorieValueText;
      TextView calorieValueText = ViewBindings.findChildViewById(rootView, id);
      if (calorieValueText == null) {
        break missingId;
      }

      id = R.id.carbsProgress;
      ProgressBar carbsProgress = ViewBindings.findChildViewById(rootView, id);
      if (carbsProgress == null) {
        break missingId;
      }

      id = R.id.carbsText;
      TextView carbsText = ViewBindings.findChildViewById(rootView, id);
      if (carbsText == null) {
        break missingId;
      }

      id = R.id.crownButton;
      ImageView crownButton = ViewBindings.findChildViewById(rootView, id);
      if (crownButton == null) {
        break missingId;
      }

      id = R.id.customRecipeCard;
      HomeCustomRecipeView customRecipeCard = ViewBindings.findChildViewById(rootView, id);
      if (customRecipeCard == null) {
        break missingId;
      }

      id = R.id.dashboard;
      ConstraintLayout dashboard = ViewBindings.findChildViewById(rootView, id);
      if (dashboard == null) {
        break missingId;
      }

      // The lookup succeeds for a Guideline, and for a View declared the same way, because the
      // search is by id only and the type is checked by the cast on assignment.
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

      // Declared as View, so no cast can fail here. The only way this check fails is that no view
      // with this id exists under the root.
      id = R.id.dietAllClick;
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

      id = R.id.fatProgress;
      ProgressBar fatProgress = ViewBindings.findChildViewById(rootView, id);
      if (fatProgress == null) {
        break missingId;
      }

      id = R.id.fatText;
      TextView fatText = ViewBindings.findChildViewById(rootView, id);
      if (fatText == null) {
        break missingId;
      }

      id = R.id.greetingText;
      TextView greetingText = ViewBindings.findChildViewById(rootView, id);
      if (greetingText == null) {
        break missingId;
      }

      // Views nested inside this refresh layout and the scroll view below it, such as the cards,
      // are found here too, because each lookup searches the whole tree below the root and not
      // only its direct children.
      id = R.id.homeRefresh;
      SmartRefreshLayout homeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (homeRefresh == null) {
        break missingId;
      }

      id = R.id.homeScroll;
      NestedScrollView homeScroll = ViewBindings.findChildViewById(rootView, id);
      if (homeScroll == null) {
        break missingId;
      }

      id = R.id.nutritionCard;
      ConstraintLayout nutritionCard = ViewBindings.findChildViewById(rootView, id);
      if (nutritionCard == null) {
        break missingId;
      }

      id = R.id.nutritionRing;
      HomeNutritionRingView nutritionRing = ViewBindings.findChildViewById(rootView, id);
      if (nutritionRing == null) {
        break missingId;
      }

      id = R.id.nutritionTitle;
      TextView nutritionTitle = ViewBindings.findChildViewById(rootView, id);
      if (nutritionTitle == null) {
        break missingId;
      }

      id = R.id.periodCard;
      HomePeriodCardView periodCard = ViewBindings.findChildViewById(rootView, id);
      if (periodCard == null) {
        break missingId;
      }

      id = R.id.proteinProgress;
      ProgressBar proteinProgress = ViewBindings.findChildViewById(rootView, id);
      if (proteinProgress == null) {
        break missingId;
      }

      id = R.id.proteinText;
      TextView proteinText = ViewBindings.findChildViewById(rootView, id);
      if (proteinText == null) {
        break missingId;
      }

      id = R.id.stepsCard;
      ConstraintLayout stepsCard = ViewBindings.findChildViewById(rootView, id);
      if (stepsCard == null) {
        break missingId;
      }

      id = R.id.stepsChart;
      HomeHourlyChartView stepsChart = ViewBindings.findChildViewById(rootView, id);
      if (stepsChart == null) {
        break missingId;
      }

      id = R.id.stepsDateText;
      TextView stepsDateText = ViewBindings.findChildViewById(rootView, id);
      if (stepsDateText == null) {
        break missingId;
      }

      id = R.id.stepsStatusText;
      TextView stepsStatusText = ViewBindings.findChildViewById(rootView, id);
      if (stepsStatusText == null) {
        break missingId;
      }

      id = R.id.stepsTitle;
      TextView stepsTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepsTitle == null) {
        break missingId;
      }

      id = R.id.stepsUnitText;
      TextView stepsUnitText = ViewBindings.findChildViewById(rootView, id);
      if (stepsUnitText == null) {
        break missingId;
      }

      id = R.id.stepsValueText;
      TextView stepsValueText = ViewBindings.findChildViewById(rootView, id);
      if (stepsValueText == null) {
        break missingId;
      }

      // Another plain View lookup. Like dietAllClick, it can only fail for a missing id, never for
      // a wrong type.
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

      id = R.id.waterCupRow;
      LinearLayout waterCupRow = ViewBindings.findChildViewById(rootView, id);
      if (waterCupRow == null) {
        break missingId;
      }

      id = R.id.waterDateText;
      TextView waterDateText = ViewBindings.findChildViewById(rootView, id);
      if (waterDateText == null) {
        break missingId;
      }

      id = R.id.waterGoalText;
      TextView waterGoalText = ViewBindings.findChildViewById(rootView, id);
      if (waterGoalText == null) {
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

      id = R.id.weightAddButton;
      ImageView weightAddButton = ViewBindings.findChildViewById(rootView, id);
      if (weightAddButton == null) {
        break missingId;
      }

      id = R.id.weightCard;
      ConstraintLayout weightCard = ViewBindings.findChildViewById(rootView, id);
      if (weightCard == null) {
        break missingId;
      }

      // A helper like the Barrier must still be declared with this id inside the tree, or the
      // whole bind fails here.
      id = R.id.weightInfoEndBarrier;
      Barrier weightInfoEndBarrier = ViewBindings.findChildViewById(rootView, id);
      if (weightInfoEndBarrier == null) {
        break missingId;
      }

      id = R.id.weightSpark;
      HomeWeightWeekView weightSpark = ViewBindings.findChildViewById(rootView, id);
      if (weightSpark == null) {
        break missingId;
      }

      id = R.id.weightTargetText;
      TextView weightTargetText = ViewBindings.findChildViewById(rootView, id);
      if (weightTargetText == null) {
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

      // This is the last check. Once it passes, every local view variable used below is known to
      // be non-null.
      id = R.id.weightValueText;
      TextView weightValueText = ViewBindings.findChildViewById(rootView, id);
      if (weightValueText == null) {
        break missingId;
      }

      // The cast of the root happens only after every child lookup has succeeded. So a tree whose
      // top view is not a ConstraintLayout but has all its children throws a ClassCastException
      // here, not the missing-view exception. Argument order must match the constructor's
      // parameters exactly.
      return new FragmentHomeBinding((ConstraintLayout) rootView, bodyMeasureCard, calendarButton,
          calorieCard, calorieChart, calorieRemainLabel, calorieRing, calorieTotalText,
          calorieUnitText, calorieValueText, carbsProgress, carbsText, crownButton,
          customRecipeCard, dashboard, dashboardSplit, dietAllArrow, dietAllClick, dietAllText,
          dietCameraButton, dietCard, dietMealList, dietTitle, fatProgress, fatText, greetingText,
          homeRefresh, homeScroll, nutritionCard, nutritionRing, nutritionTitle, periodCard,
          proteinProgress, proteinText, stepsCard, stepsChart, stepsDateText, stepsStatusText,
          stepsTitle, stepsUnitText, stepsValueText, todayDot, todayEmptyText, todayTimeText,
          waterAddButton, waterCard, waterCupRow, waterDateText, waterGoalText, waterTitle,
          waterUnitText, waterValueText, weekCard, weekRow, weightAddButton, weightCard,
          weightInfoEndBarrier, weightSpark, weightTargetText, weightTitle, weightUnitText,
          weightValueText);
    }
    // This line is reached only through a break. It turns the numeric id into its resource name,
    // in the package:type/entry form that getResourceName returns, so the message shows a readable
    // name rather than a number. The ids come from R, so the lookup resolves against the app's own
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means a caller never sees a partly bound object. Any
    // screen that calls inflate or bind fails at that point whenever the layout and this class
    // disagree about which ids exist.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
