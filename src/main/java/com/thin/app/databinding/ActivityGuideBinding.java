/*
 * ViewBinding for the activity_guide layout (the onboarding guide screen), written in the form the
 * other binding classes take: bind looks up every id of the layout in order and throws naming the
 * first one that is missing.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.guide.CenterCropVideoView;
import com.thin.app.guide.GuideBmiAnalysisView;
import com.thin.app.guide.GuideCalorieView;
import com.thin.app.guide.GuideDurationSliderView;
import com.thin.app.guide.GuideExclusivePlanView;
import com.thin.app.guide.GuideHeightPickerView;
import com.thin.app.guide.GuideMacroBarView;
import com.thin.app.guide.GuideMacroDonutView;
import com.thin.app.guide.GuideMealScenarioStepView;
import com.thin.app.guide.GuideNutritionStepView;
import com.thin.app.guide.GuidePlanCompareChartView;
import com.thin.app.guide.GuideRecipeSpinnerView;
import com.thin.app.guide.GuideRecognizeRingView;
import com.thin.app.guide.GuideWeightRulerView;
import com.thin.app.guide.GuideYearPickerView;

/**
 * Holds one typed reference for each id the activity_guide layout must contain, plus the root. An
 * instance exists only if every lookup in bind succeeded, so code that holds a binding can use any
 * field without a null check. It has no setters and no mutable state of its own: it is a fixed
 * record of which view objects carried these ids at bind time. Changing an id or a view class in
 * the layout means updating the field, the constructor parameter, the constructor assignment and
 * the lookup in bind together.
 */
public final class ActivityGuideBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot. It is the same object that was passed to bind, cast
   * to FrameLayout, and it is never one of the looked-up views because the lookups skip the root.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field below is final, assigned once in the private constructor, and refers to the
   * live view in the inflated tree, so calls made through it change what is on screen. If code
   * later removes or replaces a view in the tree, the field still points at the old object;
   * binding again picks up the new one.
   */
  @NonNull
  public final ImageView activityBackButton;

  @NonNull
  public final TextView activityExtremeDesc;

  /**
   * The activity options are LinearLayouts while the goal and sex options are FrameLayouts, so
   * code that handles every option alike has to go through a shared supertype such as ViewGroup or
   * View.
   */
  @NonNull
  public final LinearLayout activityExtremeOption;

  @NonNull
  public final ImageView activityExtremeSelected;

  @NonNull
  public final TextView activityExtremeTitle;

  @NonNull
  public final LinearLayout activityGuideContainer;

  @NonNull
  public final TextView activityHighDesc;

  @NonNull
  public final LinearLayout activityHighOption;

  @NonNull
  public final ImageView activityHighSelected;

  @NonNull
  public final TextView activityHighTitle;

  @NonNull
  public final TextView activityIndicator;

  @NonNull
  public final TextView activityLightDesc;

  @NonNull
  public final LinearLayout activityLightOption;

  @NonNull
  public final ImageView activityLightSelected;

  @NonNull
  public final TextView activityLightTitle;

  @NonNull
  public final TextView activityModerateDesc;

  @NonNull
  public final LinearLayout activityModerateOption;

  @NonNull
  public final ImageView activityModerateSelected;

  @NonNull
  public final TextView activityModerateTitle;

  @NonNull
  public final TextView activitySedentaryDesc;

  @NonNull
  public final LinearLayout activitySedentaryOption;

  @NonNull
  public final ImageView activitySedentarySelected;

  @NonNull
  public final TextView activitySedentaryTitle;

  @NonNull
  public final TextView activitySubtitle;

  @NonNull
  public final TextView activityTitle;

  @NonNull
  public final LinearLayout adviceCard;

  @NonNull
  public final LinearLayout ageCard;

  @NonNull
  public final TextView ageText;

  /**
   * allergenGuideContainer, dietPreferenceGuideContainer and mealCountGuideContainer share the
   * GuideNutritionStepView class but have different ids. One view carries only one id, so they are
   * three separate objects, and state set on one leaves the other two unchanged.
   */
  @NonNull
  public final GuideNutritionStepView allergenGuideContainer;

  /**
   * Same class as planBmiAnalysisView but a different id, so the two fields never refer to the
   * same view.
   */
  @NonNull
  public final GuideBmiAnalysisView bmiAnalysisView;

  /**
   * Declared as TextView, so code using this field sees only TextView methods even if the layout
   * puts a subclass of TextView at this id.
   */
  @NonNull
  public final TextView continueButton;

  @NonNull
  public final GuideNutritionStepView dietPreferenceGuideContainer;

  @NonNull
  public final ImageView durationBackButton;

  @NonNull
  public final LinearLayout durationChartCard;

  /**
   * Declared as plain View, so this field offers only View methods and its lookup accepts a view
   * of any class. Any narrower cast is left to the caller, who must know what the layout holds.
   */
  @NonNull
  public final View durationChartView;

  /**
   * A NestedScrollView from androidx.core. It is not a subclass of the platform ScrollView, so
   * code written against ScrollView cannot take this field.
   */
  @NonNull
  public final NestedScrollView durationContentScroll;

  @NonNull
  public final TextView durationCurrentLabel;

  @NonNull
  public final TextView durationCurrentUnit;

  @NonNull
  public final LinearLayout durationCurrentValueRow;

  @NonNull
  public final TextView durationCurrentWeight;

  @NonNull
  public final TextView durationDescText;

  @NonNull
  public final TextView durationGoalDate;

  @NonNull
  public final LinearLayout durationGuideContainer;

  @NonNull
  public final TextView durationIndicator;

  @NonNull
  public final TextView durationRateText;

  @NonNull
  public final GuideDurationSliderView durationSlider;

  @NonNull
  public final TextView durationSubtitle;

  @NonNull
  public final TextView durationTargetLabel;

  @NonNull
  public final TextView durationTargetUnit;

  @NonNull
  public final LinearLayout durationTargetValueRow;

  @NonNull
  public final TextView durationTargetWeight;

  @NonNull
  public final TextView durationTitle;

  @NonNull
  public final TextView durationTodayText;

  @NonNull
  public final TextView durationWeeksText;

  @NonNull
  public final LinearLayout durationWeightCard;

  /**
   * Plain View, like durationChartView, so any view class at this id passes bind.
   */
  @NonNull
  public final View durationWeightDash;

  @NonNull
  public final TextView exclusiveCalorieValue;

  /**
   * exclusiveCarbBar, exclusiveFatBar and exclusiveProteinBar are three distinct GuideMacroBarView
   * instances, one per id, and each has to be updated on its own.
   */
  @NonNull
  public final GuideMacroBarView exclusiveCarbBar;

  @NonNull
  public final TextView exclusiveCarbGram;

  @NonNull
  public final TextView exclusiveCarbPercent;

  @NonNull
  public final TextView exclusiveChartTitle;

  @NonNull
  public final GuidePlanCompareChartView exclusiveCompareChart;

  @NonNull
  public final GuideMacroBarView exclusiveFatBar;

  @NonNull
  public final TextView exclusiveFatGram;

  @NonNull
  public final TextView exclusiveFatPercent;

  @NonNull
  public final TextView exclusiveFinishDate;

  @NonNull
  public final TextView exclusiveFinishDays;

  /**
   * A FrameLayout rather than a button class, so code using this field gets container methods and
   * reaches any text through the separate exclusiveGuidePayButtonText field.
   */
  @NonNull
  public final FrameLayout exclusiveGuidePayButton;

  @NonNull
  public final TextView exclusiveGuidePayButtonText;

  @NonNull
  public final TextView exclusiveGuidePaymentDescription;

  @NonNull
  public final LinearLayout exclusiveGuidePaymentSection;

  @NonNull
  public final ImageView exclusivePlanBackButton;

  @NonNull
  public final LinearLayout exclusivePlanContainer;

  @NonNull
  public final GuideExclusivePlanView exclusivePlanContent;

  @NonNull
  public final NestedScrollView exclusivePlanScroll;

  @NonNull
  public final TextView exclusivePlanTitle;

  @NonNull
  public final GuideMacroBarView exclusiveProteinBar;

  @NonNull
  public final TextView exclusiveProteinGram;

  @NonNull
  public final TextView exclusiveProteinPercent;

  @NonNull
  public final TextView exclusiveStepsValue;

  @NonNull
  public final TextView exclusiveWaterValue;

  @NonNull
  public final FrameLayout foodContainer;

  @NonNull
  public final ImageView foodPrimary;

  @NonNull
  public final ImageView foodSecondary;

  @NonNull
  public final ImageView frozenVideoFrame;

  @NonNull
  public final FrameLayout girlOption;

  @NonNull
  public final ImageView girlOptionSelected;

  @NonNull
  public final ImageView goalBackButton;

  @NonNull
  public final FrameLayout goalGainOption;

  @NonNull
  public final ImageView goalGainSelected;

  @NonNull
  public final TextView goalGainText;

  @NonNull
  public final LinearLayout goalGuideContainer;

  @NonNull
  public final FrameLayout goalKeepOption;

  @NonNull
  public final ImageView goalKeepSelected;

  @NonNull
  public final TextView goalKeepText;

  @NonNull
  public final FrameLayout goalLoseOption;

  @NonNull
  public final ImageView goalLoseSelected;

  @NonNull
  public final TextView goalLoseText;

  /**
   * Also plain View, accepting any class at this id.
   */
  @NonNull
  public final View guideResultBackdrop;

  @NonNull
  public final ImageView heightBackButton;

  @NonNull
  public final LinearLayout heightGuideContainer;

  @NonNull
  public final GuideHeightPickerView heightPicker;

  @NonNull
  public final TextView heightValueText;

  @NonNull
  public final FrameLayout manOption;

  @NonNull
  public final ImageView manOptionSelected;

  @NonNull
  public final GuideNutritionStepView mealCountGuideContainer;

  /**
   * The other step containers are declared as GuideNutritionStepView, but this one has its own
   * class, so code written against GuideNutritionStepView cannot take it without a common
   * supertype.
   */
  @NonNull
  public final GuideMealScenarioStepView mealScenarioGuideContainer;

  @NonNull
  public final LinearLayout nutritionContainer;

  /**
   * Typed as CenterCropVideoView from the guide package, so only that class or a subclass at this
   * id lets bind succeed.
   */
  @NonNull
  public final CenterCropVideoView paiYiPaiVideo;

  @NonNull
  public final GuideBmiAnalysisView planBmiAnalysisView;

  @NonNull
  public final TextView planBmrValue;

  @NonNull
  public final TextView planBudgetValue;

  @NonNull
  public final LinearLayout planCalorieContainer;

  @NonNull
  public final TextView planCarbLegend;

  @NonNull
  public final TextView planFatLegend;

  @NonNull
  public final TextView planGoalAdvice;

  @NonNull
  public final LinearLayout planGoalContainer;

  @NonNull
  public final TextView planGoalCycle;

  @NonNull
  public final TextView planGoalScore;

  @NonNull
  public final TextView planGoalWeight;

  @NonNull
  public final LinearLayout planGuideContainer;

  @NonNull
  public final GuideMacroDonutView planMacroDonut;

  /**
   * planProgressBar and recipeGeneratingProgress are both ProgressBar. Their range and mode come
   * from the layout or from callers, not from this class.
   */
  @NonNull
  public final ProgressBar planProgressBar;

  @NonNull
  public final TextView planProgressText;

  @NonNull
  public final TextView planProteinLegend;

  @NonNull
  public final TextView planStepFourIndex;

  @NonNull
  public final ImageView planStepFourStatusIcon;

  @NonNull
  public final TextView planStepFourText;

  @NonNull
  public final TextView planStepOneIndex;

  @NonNull
  public final ImageView planStepOneStatusIcon;

  @NonNull
  public final TextView planStepOneText;

  @NonNull
  public final TextView planStepThreeIndex;

  @NonNull
  public final ImageView planStepThreeStatusIcon;

  @NonNull
  public final TextView planStepThreeText;

  @NonNull
  public final TextView planStepTwoIndex;

  @NonNull
  public final ImageView planStepTwoStatusIcon;

  @NonNull
  public final TextView planStepTwoText;

  @NonNull
  public final TextView planTdeeValue;

  @NonNull
  public final ImageView recipeGeneratingBackButton;

  @NonNull
  public final LinearLayout recipeGeneratingContainer;

  @NonNull
  public final ProgressBar recipeGeneratingProgress;

  @NonNull
  public final TextView recipeGeneratingProgressText;

  @NonNull
  public final ImageView recipeGeneratingRecipeDone;

  @NonNull
  public final GuideRecipeSpinnerView recipeGeneratingRecipeLoading;

  @NonNull
  public final ImageView recognizingBlurImage;

  @NonNull
  public final FrameLayout recognizingContainer;

  @NonNull
  public final FrameLayout recognizingFoodContainer;

  @NonNull
  public final ImageView recognizingFoodImage;

  @NonNull
  public final GuideRecognizeRingView recognizingRing;

  @NonNull
  public final LinearLayout recognizingTip;

  @NonNull
  public final ImageView recognizingTopBg;

  @NonNull
  public final GuideCalorieView resultCalorieView;

  @NonNull
  public final ImageView resultFoodImage;

  @NonNull
  public final TextView resultFoodName;

  @NonNull
  public final LinearLayout resultGuideContainer;

  @NonNull
  public final ImageView sexBackButton;

  @NonNull
  public final LinearLayout sexGuideContainer;

  @NonNull
  public final ImageView shutterButton;

  @NonNull
  public final ImageView targetWeightBackButton;

  @NonNull
  public final LinearLayout targetWeightGuideContainer;

  /**
   * targetWeightRuler and weightRuler share GuideWeightRulerView but are separate views with
   * separate ids.
   */
  @NonNull
  public final GuideWeightRulerView targetWeightRuler;

  @NonNull
  public final TextView targetWeightValueText;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final FrameLayout videoGuideContainer;

  @NonNull
  public final ImageView videoPromptImage;

  @NonNull
  public final TextView visibleOnlyMeTip;

  @NonNull
  public final ImageView weightBackButton;

  @NonNull
  public final LinearLayout weightGuideContainer;

  @NonNull
  public final GuideWeightRulerView weightRuler;

  @NonNull
  public final TextView weightValueText;

  @NonNull
  public final ImageView yearBackButton;

  @NonNull
  public final LinearLayout yearGuideContainer;

  @NonNull
  public final GuideYearPickerView yearPicker;

  @NonNull
  public final FrameLayout yearPickerCard;

  @NonNull
  public final TextView yearSubtitle;

  @NonNull
  public final TextView yearTitle;

  /**
   * Private, so bind is the only way to build a binding. Arguments are matched by position, and
   * long runs of neighbouring parameters share a type (TextView after TextView). Swapping two
   * arguments in bind, or two parameters here, would still compile and would quietly wire a field
   * to the wrong view. This list, the assignments and the call in bind must stay in the same
   * order.
   */
  private ActivityGuideBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView activityBackButton,
      @NonNull TextView activityExtremeDesc,
      @NonNull LinearLayout activityExtremeOption,
      @NonNull ImageView activityExtremeSelected,
      @NonNull TextView activityExtremeTitle,
      @NonNull LinearLayout activityGuideContainer,
      @NonNull TextView activityHighDesc,
      @NonNull LinearLayout activityHighOption,
      @NonNull ImageView activityHighSelected,
      @NonNull TextView activityHighTitle,
      @NonNull TextView activityIndicator,
      @NonNull TextView activityLightDesc,
      @NonNull LinearLayout activityLightOption,
      @NonNull ImageView activityLightSelected,
      @NonNull TextView activityLightTitle,
      @NonNull TextView activityModerateDesc,
      @NonNull LinearLayout activityModerateOption,
      @NonNull ImageView activityModerateSelected,
      @NonNull TextView activityModerateTitle,
      @NonNull TextView activitySedentaryDesc,
      @NonNull LinearLayout activitySedentaryOption,
      @NonNull ImageView activitySedentarySelected,
      @NonNull TextView activitySedentaryTitle,
      @NonNull TextView activitySubtitle,
      @NonNull TextView activityTitle,
      @NonNull LinearLayout adviceCard,
      @NonNull LinearLayout ageCard,
      @NonNull TextView ageText,
      @NonNull GuideNutritionStepView allergenGuideContainer,
      @NonNull GuideBmiAnalysisView bmiAnalysisView,
      @NonNull TextView continueButton,
      @NonNull GuideNutritionStepView dietPreferenceGuideContainer,
      @NonNull ImageView durationBackButton,
      @NonNull LinearLayout durationChartCard,
      @NonNull View durationChartView,
      @NonNull NestedScrollView durationContentScroll,
      @NonNull TextView durationCurrentLabel,
      @NonNull TextView durationCurrentUnit,
      @NonNull LinearLayout durationCurrentValueRow,
      @NonNull TextView durationCurrentWeight,
      @NonNull TextView durationDescText,
      @NonNull TextView durationGoalDate,
      @NonNull LinearLayout durationGuideContainer,
      @NonNull TextView durationIndicator,
      @NonNull TextView durationRateText,
      @NonNull GuideDurationSliderView durationSlider,
      @NonNull TextView durationSubtitle,
      @NonNull TextView durationTargetLabel,
      @NonNull TextView durationTargetUnit,
      @NonNull LinearLayout durationTargetValueRow,
      @NonNull TextView durationTargetWeight,
      @NonNull TextView durationTitle,
      @NonNull TextView durationTodayText,
      @NonNull TextView durationWeeksText,
      @NonNull LinearLayout durationWeightCard,
      @NonNull View durationWeightDash,
      @NonNull TextView exclusiveCalorieValue,
      @NonNull GuideMacroBarView exclusiveCarbBar,
      @NonNull TextView exclusiveCarbGram,
      @NonNull TextView exclusiveCarbPercent,
      @NonNull TextView exclusiveChartTitle,
      @NonNull GuidePlanCompareChartView exclusiveCompareChart,
      @NonNull GuideMacroBarView exclusiveFatBar,
      @NonNull TextView exclusiveFatGram,
      @NonNull TextView exclusiveFatPercent,
      @NonNull TextView exclusiveFinishDate,
      @NonNull TextView exclusiveFinishDays,
      @NonNull FrameLayout exclusiveGuidePayButton,
      @NonNull TextView exclusiveGuidePayButtonText,
      @NonNull TextView exclusiveGuidePaymentDescription,
      @NonNull LinearLayout exclusiveGuidePaymentSection,
      @NonNull ImageView exclusivePlanBackButton,
      @NonNull LinearLayout exclusivePlanContainer,
      @NonNull GuideExclusivePlanView exclusivePlanContent,
      @NonNull NestedScrollView exclusivePlanScroll,
      @NonNull TextView exclusivePlanTitle,
      @NonNull GuideMacroBarView exclusiveProteinBar,
      @NonNull TextView exclusiveProteinGram,
      @NonNull TextView exclusiveProteinPercent,
      @NonNull TextView exclusiveStepsValue,
      @NonNull TextView exclusiveWaterValue,
      @NonNull FrameLayout foodContainer,
      @NonNull ImageView foodPrimary,
      @NonNull ImageView foodSecondary,
      @NonNull ImageView frozenVideoFrame,
      @NonNull FrameLayout girlOption,
      @NonNull ImageView girlOptionSelected,
      @NonNull ImageView goalBackButton,
      @NonNull FrameLayout goalGainOption,
      @NonNull ImageView goalGainSelected,
      @NonNull TextView goalGainText,
      @NonNull LinearLayout goalGuideContainer,
      @NonNull FrameLayout goalKeepOption,
      @NonNull ImageView goalKeepSelected,
      @NonNull TextView goalKeepText,
      @NonNull FrameLayout goalLoseOption,
      @NonNull ImageView goalLoseSelected,
      @NonNull TextView goalLoseText,
      @NonNull View guideResultBackdrop,
      @NonNull ImageView heightBackButton,
      @NonNull LinearLayout heightGuideContainer,
      @NonNull GuideHeightPickerView heightPicker,
      @NonNull TextView heightValueText,
      @NonNull FrameLayout manOption,
      @NonNull ImageView manOptionSelected,
      @NonNull GuideNutritionStepView mealCountGuideContainer,
      @NonNull GuideMealScenarioStepView mealScenarioGuideContainer,
      @NonNull LinearLayout nutritionContainer,
      @NonNull CenterCropVideoView paiYiPaiVideo,
      @NonNull GuideBmiAnalysisView planBmiAnalysisView,
      @NonNull TextView planBmrValue,
      @NonNull TextView planBudgetValue,
      @NonNull LinearLayout planCalorieContainer,
      @NonNull TextView planCarbLegend,
      @NonNull TextView planFatLegend,
      @NonNull TextView planGoalAdvice,
      @NonNull LinearLayout planGoalContainer,
      @NonNull TextView planGoalCycle,
      @NonNull TextView planGoalScore,
      @NonNull TextView planGoalWeight,
      @NonNull LinearLayout planGuideContainer,
      @NonNull GuideMacroDonutView planMacroDonut,
      @NonNull ProgressBar planProgressBar,
      @NonNull TextView planProgressText,
      @NonNull TextView planProteinLegend,
      @NonNull TextView planStepFourIndex,
      @NonNull ImageView planStepFourStatusIcon,
      @NonNull TextView planStepFourText,
      @NonNull TextView planStepOneIndex,
      @NonNull ImageView planStepOneStatusIcon,
      @NonNull TextView planStepOneText,
      @NonNull TextView planStepThreeIndex,
      @NonNull ImageView planStepThreeStatusIcon,
      @NonNull TextView planStepThreeText,
      @NonNull TextView planStepTwoIndex,
      @NonNull ImageView planStepTwoStatusIcon,
      @NonNull TextView planStepTwoText,
      @NonNull TextView planTdeeValue,
      @NonNull ImageView recipeGeneratingBackButton,
      @NonNull LinearLayout recipeGeneratingContainer,
      @NonNull ProgressBar recipeGeneratingProgress,
      @NonNull TextView recipeGeneratingProgressText,
      @NonNull ImageView recipeGeneratingRecipeDone,
      @NonNull GuideRecipeSpinnerView recipeGeneratingRecipeLoading,
      @NonNull ImageView recognizingBlurImage,
      @NonNull FrameLayout recognizingContainer,
      @NonNull FrameLayout recognizingFoodContainer,
      @NonNull ImageView recognizingFoodImage,
      @NonNull GuideRecognizeRingView recognizingRing,
      @NonNull LinearLayout recognizingTip,
      @NonNull ImageView recognizingTopBg,
      @NonNull GuideCalorieView resultCalorieView,
      @NonNull ImageView resultFoodImage,
      @NonNull TextView resultFoodName,
      @NonNull LinearLayout resultGuideContainer,
      @NonNull ImageView sexBackButton,
      @NonNull LinearLayout sexGuideContainer,
      @NonNull ImageView shutterButton,
      @NonNull ImageView targetWeightBackButton,
      @NonNull LinearLayout targetWeightGuideContainer,
      @NonNull GuideWeightRulerView targetWeightRuler,
      @NonNull TextView targetWeightValueText,
      @NonNull LinearLayout titleContainer,
      @NonNull FrameLayout videoGuideContainer,
      @NonNull ImageView videoPromptImage,
      @NonNull TextView visibleOnlyMeTip,
      @NonNull ImageView weightBackButton,
      @NonNull LinearLayout weightGuideContainer,
      @NonNull GuideWeightRulerView weightRuler,
      @NonNull TextView weightValueText,
      @NonNull ImageView yearBackButton,
      @NonNull LinearLayout yearGuideContainer,
      @NonNull GuideYearPickerView yearPicker,
      @NonNull FrameLayout yearPickerCard,
      @NonNull TextView yearSubtitle,
      @NonNull TextView yearTitle) {
    // Each parameter goes to the field of the same name. Because every field is final, Java
    // requires exactly one assignment per field here, so a field that is declared but not assigned
    // stops the class from compiling.
    this.rootView = rootView;
    this.activityBackButton = activityBackButton;
    this.activityExtremeDesc = activityExtremeDesc;
    this.activityExtremeOption = activityExtremeOption;
    this.activityExtremeSelected = activityExtremeSelected;
    this.activityExtremeTitle = activityExtremeTitle;
    this.activityGuideContainer = activityGuideContainer;
    this.activityHighDesc = activityHighDesc;
    this.activityHighOption = activityHighOption;
    this.activityHighSelected = activityHighSelected;
    this.activityHighTitle = activityHighTitle;
    this.activityIndicator = activityIndicator;
    this.activityLightDesc = activityLightDesc;
    this.activityLightOption = activityLightOption;
    this.activityLightSelected = activityLightSelected;
    this.activityLightTitle = activityLightTitle;
    this.activityModerateDesc = activityModerateDesc;
    this.activityModerateOption = activityModerateOption;
    this.activityModerateSelected = activityModerateSelected;
    this.activityModerateTitle = activityModerateTitle;
    this.activitySedentaryDesc = activitySedentaryDesc;
    this.activitySedentaryOption = activitySedentaryOption;
    this.activitySedentarySelected = activitySedentarySelected;
    this.activitySedentaryTitle = activitySedentaryTitle;
    this.activitySubtitle = activitySubtitle;
    this.activityTitle = activityTitle;
    this.adviceCard = adviceCard;
    this.ageCard = ageCard;
    this.ageText = ageText;
    this.allergenGuideContainer = allergenGuideContainer;
    this.bmiAnalysisView = bmiAnalysisView;
    this.continueButton = continueButton;
    this.dietPreferenceGuideContainer = dietPreferenceGuideContainer;
    this.durationBackButton = durationBackButton;
    this.durationChartCard = durationChartCard;
    this.durationChartView = durationChartView;
    this.durationContentScroll = durationContentScroll;
    this.durationCurrentLabel = durationCurrentLabel;
    this.durationCurrentUnit = durationCurrentUnit;
    this.durationCurrentValueRow = durationCurrentValueRow;
    this.durationCurrentWeight = durationCurrentWeight;
    this.durationDescText = durationDescText;
    this.durationGoalDate = durationGoalDate;
    this.durationGuideContainer = durationGuideContainer;
    this.durationIndicator = durationIndicator;
    this.durationRateText = durationRateText;
    this.durationSlider = durationSlider;
    this.durationSubtitle = durationSubtitle;
    this.durationTargetLabel = durationTargetLabel;
    this.durationTargetUnit = durationTargetUnit;
    this.durationTargetValueRow = durationTargetValueRow;
    this.durationTargetWeight = durationTargetWeight;
    this.durationTitle = durationTitle;
    this.durationTodayText = durationTodayText;
    this.durationWeeksText = durationWeeksText;
    this.durationWeightCard = durationWeightCard;
    this.durationWeightDash = durationWeightDash;
    this.exclusiveCalorieValue = exclusiveCalorieValue;
    this.exclusiveCarbBar = exclusiveCarbBar;
    this.exclusiveCarbGram = exclusiveCarbGram;
    this.exclusiveCarbPercent = exclusiveCarbPercent;
    this.exclusiveChartTitle = exclusiveChartTitle;
    this.exclusiveCompareChart = exclusiveCompareChart;
    this.exclusiveFatBar = exclusiveFatBar;
    this.exclusiveFatGram = exclusiveFatGram;
    this.exclusiveFatPercent = exclusiveFatPercent;
    this.exclusiveFinishDate = exclusiveFinishDate;
    this.exclusiveFinishDays = exclusiveFinishDays;
    this.exclusiveGuidePayButton = exclusiveGuidePayButton;
    this.exclusiveGuidePayButtonText = exclusiveGuidePayButtonText;
    this.exclusiveGuidePaymentDescription = exclusiveGuidePaymentDescription;
    this.exclusiveGuidePaymentSection = exclusiveGuidePaymentSection;
    this.exclusivePlanBackButton = exclusivePlanBackButton;
    this.exclusivePlanContainer = exclusivePlanContainer;
    this.exclusivePlanContent = exclusivePlanContent;
    this.exclusivePlanScroll = exclusivePlanScroll;
    this.exclusivePlanTitle = exclusivePlanTitle;
    this.exclusiveProteinBar = exclusiveProteinBar;
    this.exclusiveProteinGram = exclusiveProteinGram;
    this.exclusiveProteinPercent = exclusiveProteinPercent;
    this.exclusiveStepsValue = exclusiveStepsValue;
    this.exclusiveWaterValue = exclusiveWaterValue;
    this.foodContainer = foodContainer;
    this.foodPrimary = foodPrimary;
    this.foodSecondary = foodSecondary;
    this.frozenVideoFrame = frozenVideoFrame;
    this.girlOption = girlOption;
    this.girlOptionSelected = girlOptionSelected;
    this.goalBackButton = goalBackButton;
    this.goalGainOption = goalGainOption;
    this.goalGainSelected = goalGainSelected;
    this.goalGainText = goalGainText;
    this.goalGuideContainer = goalGuideContainer;
    this.goalKeepOption = goalKeepOption;
    this.goalKeepSelected = goalKeepSelected;
    this.goalKeepText = goalKeepText;
    this.goalLoseOption = goalLoseOption;
    this.goalLoseSelected = goalLoseSelected;
    this.goalLoseText = goalLoseText;
    this.guideResultBackdrop = guideResultBackdrop;
    this.heightBackButton = heightBackButton;
    this.heightGuideContainer = heightGuideContainer;
    this.heightPicker = heightPicker;
    this.heightValueText = heightValueText;
    this.manOption = manOption;
    this.manOptionSelected = manOptionSelected;
    this.mealCountGuideContainer = mealCountGuideContainer;
    this.mealScenarioGuideContainer = mealScenarioGuideContainer;
    this.nutritionContainer = nutritionContainer;
    this.paiYiPaiVideo = paiYiPaiVideo;
    this.planBmiAnalysisView = planBmiAnalysisView;
    this.planBmrValue = planBmrValue;
    this.planBudgetValue = planBudgetValue;
    this.planCalorieContainer = planCalorieContainer;
    this.planCarbLegend = planCarbLegend;
    this.planFatLegend = planFatLegend;
    this.planGoalAdvice = planGoalAdvice;
    this.planGoalContainer = planGoalContainer;
    this.planGoalCycle = planGoalCycle;
    this.planGoalScore = planGoalScore;
    this.planGoalWeight = planGoalWeight;
    this.planGuideContainer = planGuideContainer;
    this.planMacroDonut = planMacroDonut;
    this.planProgressBar = planProgressBar;
    this.planProgressText = planProgressText;
    this.planProteinLegend = planProteinLegend;
    this.planStepFourIndex = planStepFourIndex;
    this.planStepFourStatusIcon = planStepFourStatusIcon;
    this.planStepFourText = planStepFourText;
    this.planStepOneIndex = planStepOneIndex;
    this.planStepOneStatusIcon = planStepOneStatusIcon;
    this.planStepOneText = planStepOneText;
    this.planStepThreeIndex = planStepThreeIndex;
    this.planStepThreeStatusIcon = planStepThreeStatusIcon;
    this.planStepThreeText = planStepThreeText;
    this.planStepTwoIndex = planStepTwoIndex;
    this.planStepTwoStatusIcon = planStepTwoStatusIcon;
    this.planStepTwoText = planStepTwoText;
    this.planTdeeValue = planTdeeValue;
    this.recipeGeneratingBackButton = recipeGeneratingBackButton;
    this.recipeGeneratingContainer = recipeGeneratingContainer;
    this.recipeGeneratingProgress = recipeGeneratingProgress;
    this.recipeGeneratingProgressText = recipeGeneratingProgressText;
    this.recipeGeneratingRecipeDone = recipeGeneratingRecipeDone;
    this.recipeGeneratingRecipeLoading = recipeGeneratingRecipeLoading;
    this.recognizingBlurImage = recognizingBlurImage;
    this.recognizingContainer = recognizingContainer;
    this.recognizingFoodContainer = recognizingFoodContainer;
    this.recognizingFoodImage = recognizingFoodImage;
    this.recognizingRing = recognizingRing;
    this.recognizingTip = recognizingTip;
    this.recognizingTopBg = recognizingTopBg;
    this.resultCalorieView = resultCalorieView;
    this.resultFoodImage = resultFoodImage;
    this.resultFoodName = resultFoodName;
    this.resultGuideContainer = resultGuideContainer;
    this.sexBackButton = sexBackButton;
    this.sexGuideContainer = sexGuideContainer;
    this.shutterButton = shutterButton;
    this.targetWeightBackButton = targetWeightBackButton;
    this.targetWeightGuideContainer = targetWeightGuideContainer;
    this.targetWeightRuler = targetWeightRuler;
    this.targetWeightValueText = targetWeightValueText;
    this.titleContainer = titleContainer;
    this.videoGuideContainer = videoGuideContainer;
    this.videoPromptImage = videoPromptImage;
    this.visibleOnlyMeTip = visibleOnlyMeTip;
    this.weightBackButton = weightBackButton;
    this.weightGuideContainer = weightGuideContainer;
    this.weightRuler = weightRuler;
    this.weightValueText = weightValueText;
    this.yearBackButton = yearBackButton;
    this.yearGuideContainer = yearGuideContainer;
    this.yearPicker = yearPicker;
    this.yearPickerCard = yearPickerCard;
    this.yearSubtitle = yearSubtitle;
    // The constructor does no lookups or checks of its own; it relies on bind to pass only
    // non-null views of the right classes.
    this.yearTitle = yearTitle;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout, so callers get the root without a cast.
   * It returns the object bind received, not a copy.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching. With a null parent, LayoutInflater does not turn the
    // layout root's layout_ attributes into layout params, so whoever later adds the root to a
    // parent decides its size.
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, LayoutInflater uses it to build the root's layout params, even though
   * attaching is done by hand below.
   */
  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, so the returned view is the layout's own root rather than
    // parent. bind needs that root to cast it to FrameLayout and to search beneath it; passing
    // parent instead would make bind search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_guide, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it directly,
    // and the root goes after parent's existing children.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if an id is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Looks up every required id under rootView and builds the binding only when all of them are
   * found. rootView must be a FrameLayout whose subtree holds each id on a view of the declared
   * class. Nothing is inflated here, so bind also works on a tree inflated elsewhere from this
   * layout. It fails in one of two ways: NullPointerException naming the first missing id, or
   * ClassCastException when a found view has the wrong class or the root is not a FrameLayout.
   */
  @NonNull
  public static ActivityGuideBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the throw after the block can read which lookup
    // failed. It is overwritten just before each lookup, so after a break it holds exactly the id
    // that came back null.
    int id;
    // A labeled block used as a jump target: each null result breaks out to the throw below, and
    // the only normal way out of the block is the return at its end. The code after the block
    // therefore runs only when a view is missing.
    missingId: {
      // Lookups run in alphabetical order of the id names, not in the order views appear in the
      // layout. If ageText and yearTitle were both absent, the exception would name ageText,
      // because its lookup comes first and the block is left before yearTitle is tried.
      id = R.id.activityBackButton;
      // findChildViewById searches below rootView and skips rootView itself, so the root's own id
      // never satisfies a lookup; when two views in the subtree share an id, the first in
      // depth-first child order wins. The result comes back through an unchecked generic cast, so
      // the ImageView check happens at this assignment, and a view of another class throws
      // ClassCastException here instead of producing the missing-view message.
      ImageView activityBackButton = ViewBindings.findChildViewById(rootView, id);
      // A null means no view in the subtree has this id at bind time. A view that code adds to the
      // tree later counts as missing at this point.
      if (activityBackButton == null) {
        break missingId;
      }

      id = R.id.activityExtremeDesc;
      TextView activityExtremeDesc = ViewBindings.findChildViewById(rootView, id);
      if (activityExtremeDesc == null) {
        break missingId;
      }

      id = R.id.activityExtremeOption;
      LinearLayout activityExtremeOption = ViewBindings.findChildViewById(rootView, id);
      if (activityExtremeOption == null) {
        break missingId;
      }

      id = R.id.activityExtremeSelected;
      ImageView activityExtremeSelected = ViewBindings.findChildViewById(rootView, id);
      if (activityExtremeSelected == null) {
        break missingId;
      }

      id = R.id.activityExtremeTitle;
      TextView activityExtremeTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityExtremeTitle == null) {
        break missingId;
      }

      // Container ids are required like any other. The presence of a container's children does not
      // make the container's own id optional, and nothing here checks that a view found under one
      // id sits inside the view found under another.
      id = R.id.activityGuideContainer;
      LinearLayout activityGuideContainer = ViewBindings.findChildViewById(rootView, id);
      if (activityGuideContainer == null) {
        break missingId;
      }

      id = R.id.activityHighDesc;
      TextView activityHighDesc = ViewBindings.findChildViewById(rootView, id);
      if (activityHighDesc == null) {
        break missingId;
      }

      id = R.id.activityHighOption;
      LinearLayout activityHighOption = ViewBindings.findChildViewById(rootView, id);
      if (activityHighOption == null) {
        break missingId;
      }

      id = R.id.activityHighSelected;
      ImageView activityHighSelected = ViewBindings.findChildViewById(rootView, id);
      if (activityHighSelected == null) {
        break missingId;
      }

      id = R.id.activityHighTitle;
      TextView activityHighTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityHighTitle == null) {
        break missingId;
      }

      id = R.id.activityIndicator;
      TextView activityIndicator = ViewBindings.findChildViewById(rootView, id);
      if (activityIndicator == null) {
        break missingId;
      }

      id = R.id.activityLightDesc;
      TextView activityLightDesc = ViewBindings.findChildViewById(rootView, id);
      if (activityLightDesc == null) {
        break missingId;
      }

      id = R.id.activityLightOption;
      LinearLayout activityLightOption = ViewBindings.findChildViewById(rootView, id);
      if (activityLightOption == null) {
        break missingId;
      }

      id = R.id.activityLightSelected;
      ImageView activityLightSelected = ViewBindings.findChildViewById(rootView, id);
      if (activityLightSelected == null) {
        break missingId;
      }

      id = R.id.activityLightTitle;
      TextView activityLightTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityLightTitle == null) {
        break missingId;
      }

      id = R.id.activityModerateDesc;
      TextView activityModerateDesc = ViewBindings.findChildViewById(rootView, id);
      if (activityModerateDesc == null) {
        break missingId;
      }

      id = R.id.activityModerateOption;
      LinearLayout activityModerateOption = ViewBindings.findChildViewById(rootView, id);
      if (activityModerateOption == null) {
        break missingId;
      }

      id = R.id.activityModerateSelected;
      ImageView activityModerateSelected = ViewBindings.findChildViewById(rootView, id);
      if (activityModerateSelected == null) {
        break missingId;
      }

      id = R.id.activityModerateTitle;
      TextView activityModerateTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityModerateTitle == null) {
        break missingId;
      }

      id = R.id.activitySedentaryDesc;
      TextView activitySedentaryDesc = ViewBindings.findChildViewById(rootView, id);
      if (activitySedentaryDesc == null) {
        break missingId;
      }

      // Each of the five activity options is found through its own four ids (option, title,
      // description, selected mark). Finding one of them says nothing about the others in its
      // group.
      id = R.id.activitySedentaryOption;
      LinearLayout activitySedentaryOption = ViewBindings.findChildViewById(rootView, id);
      if (activitySedentaryOption == null) {
        break missingId;
      }

      id = R.id.activitySedentarySelected;
      ImageView activitySedentarySelected = ViewBindings.findChildViewById(rootView, id);
      if (activitySedentarySelected == null) {
        break missingId;
      }

      id = R.id.activitySedentaryTitle;
      TextView activitySedentaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (activitySedentaryTitle == null) {
        break missingId;
      }

      id = R.id.activitySubtitle;
      TextView activitySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (activitySubtitle == null) {
        break missingId;
      }

      id = R.id.activityTitle;
      TextView activityTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityTitle == null) {
        break missingId;
      }

      // Only a LinearLayout or a subclass of it passes; a layout that turned this card into
      // another ViewGroup class would fail the cast here.
      id = R.id.adviceCard;
      LinearLayout adviceCard = ViewBindings.findChildViewById(rootView, id);
      if (adviceCard == null) {
        break missingId;
      }

      id = R.id.ageCard;
      LinearLayout ageCard = ViewBindings.findChildViewById(rootView, id);
      if (ageCard == null) {
        break missingId;
      }

      id = R.id.ageText;
      TextView ageText = ViewBindings.findChildViewById(rootView, id);
      if (ageText == null) {
        break missingId;
      }

      // Expects GuideNutritionStepView from the guide package. The same class is expected again
      // for dietPreferenceGuideContainer and mealCountGuideContainer, and each must match under
      // its own id.
      id = R.id.allergenGuideContainer;
      GuideNutritionStepView allergenGuideContainer = ViewBindings.findChildViewById(rootView, id);
      if (allergenGuideContainer == null) {
        break missingId;
      }

      id = R.id.bmiAnalysisView;
      GuideBmiAnalysisView bmiAnalysisView = ViewBindings.findChildViewById(rootView, id);
      if (bmiAnalysisView == null) {
        break missingId;
      }

      // Declared as TextView, so a Button at this id also passes, since Button extends TextView.
      id = R.id.continueButton;
      TextView continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.dietPreferenceGuideContainer;
      GuideNutritionStepView dietPreferenceGuideContainer = ViewBindings.findChildViewById(rootView, id);
      if (dietPreferenceGuideContainer == null) {
        break missingId;
      }

      id = R.id.durationBackButton;
      ImageView durationBackButton = ViewBindings.findChildViewById(rootView, id);
      if (durationBackButton == null) {
        break missingId;
      }

      id = R.id.durationChartCard;
      LinearLayout durationChartCard = ViewBindings.findChildViewById(rootView, id);
      if (durationChartCard == null) {
        break missingId;
      }

      // The target type is plain View, so any view found at this id is accepted and only a missing
      // id can stop bind here.
      id = R.id.durationChartView;
      View durationChartView = ViewBindings.findChildViewById(rootView, id);
      if (durationChartView == null) {
        break missingId;
      }

      // The element at this id must be a NestedScrollView or a subclass; a platform ScrollView
      // would fail the cast because it is a different class tree.
      id = R.id.durationContentScroll;
      NestedScrollView durationContentScroll = ViewBindings.findChildViewById(rootView, id);
      if (durationContentScroll == null) {
        break missingId;
      }

      id = R.id.durationCurrentLabel;
      TextView durationCurrentLabel = ViewBindings.findChildViewById(rootView, id);
      if (durationCurrentLabel == null) {
        break missingId;
      }

      id = R.id.durationCurrentUnit;
      TextView durationCurrentUnit = ViewBindings.findChildViewById(rootView, id);
      if (durationCurrentUnit == null) {
        break missingId;
      }

      id = R.id.durationCurrentValueRow;
      LinearLayout durationCurrentValueRow = ViewBindings.findChildViewById(rootView, id);
      if (durationCurrentValueRow == null) {
        break missingId;
      }

      id = R.id.durationCurrentWeight;
      TextView durationCurrentWeight = ViewBindings.findChildViewById(rootView, id);
      if (durationCurrentWeight == null) {
        break missingId;
      }

      id = R.id.durationDescText;
      TextView durationDescText = ViewBindings.findChildViewById(rootView, id);
      if (durationDescText == null) {
        break missingId;
      }

      id = R.id.durationGoalDate;
      TextView durationGoalDate = ViewBindings.findChildViewById(rootView, id);
      if (durationGoalDate == null) {
        break missingId;
      }

      id = R.id.durationGuideContainer;
      LinearLayout durationGuideContainer = ViewBindings.findChildViewById(rootView, id);
      if (durationGuideContainer == null) {
        break missingId;
      }

      id = R.id.durationIndicator;
      TextView durationIndicator = ViewBindings.findChildViewById(rootView, id);
      if (durationIndicator == null) {
        break missingId;
      }

      id = R.id.durationRateText;
      TextView durationRateText = ViewBindings.findChildViewById(rootView, id);
      if (durationRateText == null) {
        break missingId;
      }

      // Only GuideDurationSliderView or a subclass passes; a stock slider or seek bar at this id
      // would throw ClassCastException.
      id = R.id.durationSlider;
      GuideDurationSliderView durationSlider = ViewBindings.findChildViewById(rootView, id);
      if (durationSlider == null) {
        break missingId;
      }

      id = R.id.durationSubtitle;
      TextView durationSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (durationSubtitle == null) {
        break missingId;
      }

      id = R.id.durationTargetLabel;
      TextView durationTargetLabel = ViewBindings.findChildViewById(rootView, id);
      if (durationTargetLabel == null) {
        break missingId;
      }

      id = R.id.durationTargetUnit;
      TextView durationTargetUnit = ViewBindings.findChildViewById(rootView, id);
      if (durationTargetUnit == null) {
        break missingId;
      }

      id = R.id.durationTargetValueRow;
      LinearLayout durationTargetValueRow = ViewBindings.findChildViewById(rootView, id);
      if (durationTargetValueRow == null) {
        break missingId;
      }

      id = R.id.durationTargetWeight;
      TextView durationTargetWeight = ViewBindings.findChildViewById(rootView, id);
      if (durationTargetWeight == null) {
        break missingId;
      }

      id = R.id.durationTitle;
      TextView durationTitle = ViewBindings.findChildViewById(rootView, id);
      if (durationTitle == null) {
        break missingId;
      }

      id = R.id.durationTodayText;
      TextView durationTodayText = ViewBindings.findChildViewById(rootView, id);
      if (durationTodayText == null) {
        break missingId;
      }

      id = R.id.durationWeeksText;
      TextView durationWeeksText = ViewBindings.findChildViewById(rootView, id);
      if (durationWeeksText == null) {
        break missingId;
      }

      id = R.id.durationWeightCard;
      LinearLayout durationWeightCard = ViewBindings.findChildViewById(rootView, id);
      if (durationWeightCard == null) {
        break missingId;
      }

      // Another plain View target, so it can fail only by being absent.
      id = R.id.durationWeightDash;
      View durationWeightDash = ViewBindings.findChildViewById(rootView, id);
      if (durationWeightDash == null) {
        break missingId;
      }

      id = R.id.exclusiveCalorieValue;
      TextView exclusiveCalorieValue = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveCalorieValue == null) {
        break missingId;
      }

      // The three macro bars are looked up separately and may sit anywhere in the subtree; each is
      // required on its own.
      id = R.id.exclusiveCarbBar;
      GuideMacroBarView exclusiveCarbBar = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveCarbBar == null) {
        break missingId;
      }

      id = R.id.exclusiveCarbGram;
      TextView exclusiveCarbGram = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveCarbGram == null) {
        break missingId;
      }

      id = R.id.exclusiveCarbPercent;
      TextView exclusiveCarbPercent = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveCarbPercent == null) {
        break missingId;
      }

      id = R.id.exclusiveChartTitle;
      TextView exclusiveChartTitle = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveChartTitle == null) {
        break missingId;
      }

      // The comparison chart has its own class, GuidePlanCompareChartView, and must match it
      // exactly or by subclass.
      id = R.id.exclusiveCompareChart;
      GuidePlanCompareChartView exclusiveCompareChart = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveCompareChart == null) {
        break missingId;
      }

      id = R.id.exclusiveFatBar;
      GuideMacroBarView exclusiveFatBar = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveFatBar == null) {
        break missingId;
      }

      id = R.id.exclusiveFatGram;
      TextView exclusiveFatGram = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveFatGram == null) {
        break missingId;
      }

      id = R.id.exclusiveFatPercent;
      TextView exclusiveFatPercent = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveFatPercent == null) {
        break missingId;
      }

      id = R.id.exclusiveFinishDate;
      TextView exclusiveFinishDate = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveFinishDate == null) {
        break missingId;
      }

      id = R.id.exclusiveFinishDays;
      TextView exclusiveFinishDays = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveFinishDays == null) {
        break missingId;
      }

      // The pay button is looked up as a FrameLayout, so a Button or TextView at this id would
      // fail the cast even though it would be clickable in the same way.
      id = R.id.exclusiveGuidePayButton;
      FrameLayout exclusiveGuidePayButton = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveGuidePayButton == null) {
        break missingId;
      }

      id = R.id.exclusiveGuidePayButtonText;
      TextView exclusiveGuidePayButtonText = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveGuidePayButtonText == null) {
        break missingId;
      }

      id = R.id.exclusiveGuidePaymentDescription;
      TextView exclusiveGuidePaymentDescription = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveGuidePaymentDescription == null) {
        break missingId;
      }

      id = R.id.exclusiveGuidePaymentSection;
      LinearLayout exclusiveGuidePaymentSection = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveGuidePaymentSection == null) {
        break missingId;
      }

      id = R.id.exclusivePlanBackButton;
      ImageView exclusivePlanBackButton = ViewBindings.findChildViewById(rootView, id);
      if (exclusivePlanBackButton == null) {
        break missingId;
      }

      id = R.id.exclusivePlanContainer;
      LinearLayout exclusivePlanContainer = ViewBindings.findChildViewById(rootView, id);
      if (exclusivePlanContainer == null) {
        break missingId;
      }

      // The plan content is checked against GuideExclusivePlanView, while its scroll parent, if
      // any, is checked separately under exclusivePlanScroll.
      id = R.id.exclusivePlanContent;
      GuideExclusivePlanView exclusivePlanContent = ViewBindings.findChildViewById(rootView, id);
      if (exclusivePlanContent == null) {
        break missingId;
      }

      id = R.id.exclusivePlanScroll;
      NestedScrollView exclusivePlanScroll = ViewBindings.findChildViewById(rootView, id);
      if (exclusivePlanScroll == null) {
        break missingId;
      }

      id = R.id.exclusivePlanTitle;
      TextView exclusivePlanTitle = ViewBindings.findChildViewById(rootView, id);
      if (exclusivePlanTitle == null) {
        break missingId;
      }

      id = R.id.exclusiveProteinBar;
      GuideMacroBarView exclusiveProteinBar = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveProteinBar == null) {
        break missingId;
      }

      id = R.id.exclusiveProteinGram;
      TextView exclusiveProteinGram = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveProteinGram == null) {
        break missingId;
      }

      id = R.id.exclusiveProteinPercent;
      TextView exclusiveProteinPercent = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveProteinPercent == null) {
        break missingId;
      }

      id = R.id.exclusiveStepsValue;
      TextView exclusiveStepsValue = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveStepsValue == null) {
        break missingId;
      }

      id = R.id.exclusiveWaterValue;
      TextView exclusiveWaterValue = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveWaterValue == null) {
        break missingId;
      }

      // A FrameLayout or any subclass passes here; a LinearLayout at this id would not.
      id = R.id.foodContainer;
      FrameLayout foodContainer = ViewBindings.findChildViewById(rootView, id);
      if (foodContainer == null) {
        break missingId;
      }

      id = R.id.foodPrimary;
      ImageView foodPrimary = ViewBindings.findChildViewById(rootView, id);
      if (foodPrimary == null) {
        break missingId;
      }

      id = R.id.foodSecondary;
      ImageView foodSecondary = ViewBindings.findChildViewById(rootView, id);
      if (foodSecondary == null) {
        break missingId;
      }

      id = R.id.frozenVideoFrame;
      ImageView frozenVideoFrame = ViewBindings.findChildViewById(rootView, id);
      if (frozenVideoFrame == null) {
        break missingId;
      }

      id = R.id.girlOption;
      FrameLayout girlOption = ViewBindings.findChildViewById(rootView, id);
      if (girlOption == null) {
        break missingId;
      }

      id = R.id.girlOptionSelected;
      ImageView girlOptionSelected = ViewBindings.findChildViewById(rootView, id);
      if (girlOptionSelected == null) {
        break missingId;
      }

      // ImageView targets also accept ImageButton, because ImageButton extends ImageView.
      id = R.id.goalBackButton;
      ImageView goalBackButton = ViewBindings.findChildViewById(rootView, id);
      if (goalBackButton == null) {
        break missingId;
      }

      id = R.id.goalGainOption;
      FrameLayout goalGainOption = ViewBindings.findChildViewById(rootView, id);
      if (goalGainOption == null) {
        break missingId;
      }

      id = R.id.goalGainSelected;
      ImageView goalGainSelected = ViewBindings.findChildViewById(rootView, id);
      if (goalGainSelected == null) {
        break missingId;
      }

      id = R.id.goalGainText;
      TextView goalGainText = ViewBindings.findChildViewById(rootView, id);
      if (goalGainText == null) {
        break missingId;
      }

      id = R.id.goalGuideContainer;
      LinearLayout goalGuideContainer = ViewBindings.findChildViewById(rootView, id);
      if (goalGuideContainer == null) {
        break missingId;
      }

      id = R.id.goalKeepOption;
      FrameLayout goalKeepOption = ViewBindings.findChildViewById(rootView, id);
      if (goalKeepOption == null) {
        break missingId;
      }

      id = R.id.goalKeepSelected;
      ImageView goalKeepSelected = ViewBindings.findChildViewById(rootView, id);
      if (goalKeepSelected == null) {
        break missingId;
      }

      id = R.id.goalKeepText;
      TextView goalKeepText = ViewBindings.findChildViewById(rootView, id);
      if (goalKeepText == null) {
        break missingId;
      }

      id = R.id.goalLoseOption;
      FrameLayout goalLoseOption = ViewBindings.findChildViewById(rootView, id);
      if (goalLoseOption == null) {
        break missingId;
      }

      id = R.id.goalLoseSelected;
      ImageView goalLoseSelected = ViewBindings.findChildViewById(rootView, id);
      if (goalLoseSelected == null) {
        break missingId;
      }

      id = R.id.goalLoseText;
      TextView goalLoseText = ViewBindings.findChildViewById(rootView, id);
      if (goalLoseText == null) {
        break missingId;
      }

      // Plain View again: any class at this id is accepted.
      id = R.id.guideResultBackdrop;
      View guideResultBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (guideResultBackdrop == null) {
        break missingId;
      }

      id = R.id.heightBackButton;
      ImageView heightBackButton = ViewBindings.findChildViewById(rootView, id);
      if (heightBackButton == null) {
        break missingId;
      }

      id = R.id.heightGuideContainer;
      LinearLayout heightGuideContainer = ViewBindings.findChildViewById(rootView, id);
      if (heightGuideContainer == null) {
        break missingId;
      }

      // The height picker must be a GuideHeightPickerView; the year picker further down is checked
      // against its own class, GuideYearPickerView.
      id = R.id.heightPicker;
      GuideHeightPickerView heightPicker = ViewBindings.findChildViewById(rootView, id);
      if (heightPicker == null) {
        break missingId;
      }

      id = R.id.heightValueText;
      TextView heightValueText = ViewBindings.findChildViewById(rootView, id);
      if (heightValueText == null) {
        break missingId;
      }

      id = R.id.manOption;
      FrameLayout manOption = ViewBindings.findChildViewById(rootView, id);
      if (manOption == null) {
        break missingId;
      }

      id = R.id.manOptionSelected;
      ImageView manOptionSelected = ViewBindings.findChildViewById(rootView, id);
      if (manOptionSelected == null) {
        break missingId;
      }

      id = R.id.mealCountGuideContainer;
      GuideNutritionStepView mealCountGuideContainer = ViewBindings.findChildViewById(rootView, id);
      if (mealCountGuideContainer == null) {
        break missingId;
      }

      // Unlike its sibling step containers, this lookup expects GuideMealScenarioStepView, so a
      // GuideNutritionStepView placed at this id would fail the cast.
      id = R.id.mealScenarioGuideContainer;
      GuideMealScenarioStepView mealScenarioGuideContainer = ViewBindings.findChildViewById(rootView, id);
      if (mealScenarioGuideContainer == null) {
        break missingId;
      }

      id = R.id.nutritionContainer;
      LinearLayout nutritionContainer = ViewBindings.findChildViewById(rootView, id);
      if (nutritionContainer == null) {
        break missingId;
      }

      // Only a CenterCropVideoView or a subclass passes, so the layout must use that class at this
      // id.
      id = R.id.paiYiPaiVideo;
      CenterCropVideoView paiYiPaiVideo = ViewBindings.findChildViewById(rootView, id);
      if (paiYiPaiVideo == null) {
        break missingId;
      }

      id = R.id.planBmiAnalysisView;
      GuideBmiAnalysisView planBmiAnalysisView = ViewBindings.findChildViewById(rootView, id);
      if (planBmiAnalysisView == null) {
        break missingId;
      }

      id = R.id.planBmrValue;
      TextView planBmrValue = ViewBindings.findChildViewById(rootView, id);
      if (planBmrValue == null) {
        break missingId;
      }

      id = R.id.planBudgetValue;
      TextView planBudgetValue = ViewBindings.findChildViewById(rootView, id);
      if (planBudgetValue == null) {
        break missingId;
      }

      id = R.id.planCalorieContainer;
      LinearLayout planCalorieContainer = ViewBindings.findChildViewById(rootView, id);
      if (planCalorieContainer == null) {
        break missingId;
      }

      id = R.id.planCarbLegend;
      TextView planCarbLegend = ViewBindings.findChildViewById(rootView, id);
      if (planCarbLegend == null) {
        break missingId;
      }

      id = R.id.planFatLegend;
      TextView planFatLegend = ViewBindings.findChildViewById(rootView, id);
      if (planFatLegend == null) {
        break missingId;
      }

      id = R.id.planGoalAdvice;
      TextView planGoalAdvice = ViewBindings.findChildViewById(rootView, id);
      if (planGoalAdvice == null) {
        break missingId;
      }

      id = R.id.planGoalContainer;
      LinearLayout planGoalContainer = ViewBindings.findChildViewById(rootView, id);
      if (planGoalContainer == null) {
        break missingId;
      }

      id = R.id.planGoalCycle;
      TextView planGoalCycle = ViewBindings.findChildViewById(rootView, id);
      if (planGoalCycle == null) {
        break missingId;
      }

      id = R.id.planGoalScore;
      TextView planGoalScore = ViewBindings.findChildViewById(rootView, id);
      if (planGoalScore == null) {
        break missingId;
      }

      id = R.id.planGoalWeight;
      TextView planGoalWeight = ViewBindings.findChildViewById(rootView, id);
      if (planGoalWeight == null) {
        break missingId;
      }

      id = R.id.planGuideContainer;
      LinearLayout planGuideContainer = ViewBindings.findChildViewById(rootView, id);
      if (planGuideContainer == null) {
        break missingId;
      }

      // The donut is its own class, GuideMacroDonutView, separate from the bar class used by the
      // exclusive plan fields.
      id = R.id.planMacroDonut;
      GuideMacroDonutView planMacroDonut = ViewBindings.findChildViewById(rootView, id);
      if (planMacroDonut == null) {
        break missingId;
      }

      // ProgressBar subclasses such as SeekBar also pass, because the check is a cast to
      // ProgressBar.
      id = R.id.planProgressBar;
      ProgressBar planProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (planProgressBar == null) {
        break missingId;
      }

      id = R.id.planProgressText;
      TextView planProgressText = ViewBindings.findChildViewById(rootView, id);
      if (planProgressText == null) {
        break missingId;
      }

      id = R.id.planProteinLegend;
      TextView planProteinLegend = ViewBindings.findChildViewById(rootView, id);
      if (planProteinLegend == null) {
        break missingId;
      }

      // The plan steps each use three ids (index, status icon, text). Alphabetical order puts
      // Four, One, Three and Two in that sequence, so when several step views are missing, the one
      // reported is from step Four if it has one missing.
      id = R.id.planStepFourIndex;
      TextView planStepFourIndex = ViewBindings.findChildViewById(rootView, id);
      if (planStepFourIndex == null) {
        break missingId;
      }

      id = R.id.planStepFourStatusIcon;
      ImageView planStepFourStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (planStepFourStatusIcon == null) {
        break missingId;
      }

      id = R.id.planStepFourText;
      TextView planStepFourText = ViewBindings.findChildViewById(rootView, id);
      if (planStepFourText == null) {
        break missingId;
      }

      id = R.id.planStepOneIndex;
      TextView planStepOneIndex = ViewBindings.findChildViewById(rootView, id);
      if (planStepOneIndex == null) {
        break missingId;
      }

      id = R.id.planStepOneStatusIcon;
      ImageView planStepOneStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (planStepOneStatusIcon == null) {
        break missingId;
      }

      id = R.id.planStepOneText;
      TextView planStepOneText = ViewBindings.findChildViewById(rootView, id);
      if (planStepOneText == null) {
        break missingId;
      }

      id = R.id.planStepThreeIndex;
      TextView planStepThreeIndex = ViewBindings.findChildViewById(rootView, id);
      if (planStepThreeIndex == null) {
        break missingId;
      }

      id = R.id.planStepThreeStatusIcon;
      ImageView planStepThreeStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (planStepThreeStatusIcon == null) {
        break missingId;
      }

      id = R.id.planStepThreeText;
      TextView planStepThreeText = ViewBindings.findChildViewById(rootView, id);
      if (planStepThreeText == null) {
        break missingId;
      }

      id = R.id.planStepTwoIndex;
      TextView planStepTwoIndex = ViewBindings.findChildViewById(rootView, id);
      if (planStepTwoIndex == null) {
        break missingId;
      }

      id = R.id.planStepTwoStatusIcon;
      ImageView planStepTwoStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (planStepTwoStatusIcon == null) {
        break missingId;
      }

      id = R.id.planStepTwoText;
      TextView planStepTwoText = ViewBindings.findChildViewById(rootView, id);
      if (planStepTwoText == null) {
        break missingId;
      }

      id = R.id.planTdeeValue;
      TextView planTdeeValue = ViewBindings.findChildViewById(rootView, id);
      if (planTdeeValue == null) {
        break missingId;
      }

      // Each lookup walks the subtree again from the top, so bind's cost grows with the number of
      // ids times the size of the tree. Bind once after inflating and keep the binding rather than
      // binding again on each update.
      id = R.id.recipeGeneratingBackButton;
      ImageView recipeGeneratingBackButton = ViewBindings.findChildViewById(rootView, id);
      if (recipeGeneratingBackButton == null) {
        break missingId;
      }

      id = R.id.recipeGeneratingContainer;
      LinearLayout recipeGeneratingContainer = ViewBindings.findChildViewById(rootView, id);
      if (recipeGeneratingContainer == null) {
        break missingId;
      }

      id = R.id.recipeGeneratingProgress;
      ProgressBar recipeGeneratingProgress = ViewBindings.findChildViewById(rootView, id);
      if (recipeGeneratingProgress == null) {
        break missingId;
      }

      id = R.id.recipeGeneratingProgressText;
      TextView recipeGeneratingProgressText = ViewBindings.findChildViewById(rootView, id);
      if (recipeGeneratingProgressText == null) {
        break missingId;
      }

      id = R.id.recipeGeneratingRecipeDone;
      ImageView recipeGeneratingRecipeDone = ViewBindings.findChildViewById(rootView, id);
      if (recipeGeneratingRecipeDone == null) {
        break missingId;
      }

      // The loading view is a GuideRecipeSpinnerView, while the done view just before it is a
      // plain ImageView; each is found under its own id.
      id = R.id.recipeGeneratingRecipeLoading;
      GuideRecipeSpinnerView recipeGeneratingRecipeLoading = ViewBindings.findChildViewById(rootView, id);
      if (recipeGeneratingRecipeLoading == null) {
        break missingId;
      }

      id = R.id.recognizingBlurImage;
      ImageView recognizingBlurImage = ViewBindings.findChildViewById(rootView, id);
      if (recognizingBlurImage == null) {
        break missingId;
      }

      id = R.id.recognizingContainer;
      FrameLayout recognizingContainer = ViewBindings.findChildViewById(rootView, id);
      if (recognizingContainer == null) {
        break missingId;
      }

      id = R.id.recognizingFoodContainer;
      FrameLayout recognizingFoodContainer = ViewBindings.findChildViewById(rootView, id);
      if (recognizingFoodContainer == null) {
        break missingId;
      }

      id = R.id.recognizingFoodImage;
      ImageView recognizingFoodImage = ViewBindings.findChildViewById(rootView, id);
      if (recognizingFoodImage == null) {
        break missingId;
      }

      // Only GuideRecognizeRingView or a subclass passes at this id.
      id = R.id.recognizingRing;
      GuideRecognizeRingView recognizingRing = ViewBindings.findChildViewById(rootView, id);
      if (recognizingRing == null) {
        break missingId;
      }

      id = R.id.recognizingTip;
      LinearLayout recognizingTip = ViewBindings.findChildViewById(rootView, id);
      if (recognizingTip == null) {
        break missingId;
      }

      id = R.id.recognizingTopBg;
      ImageView recognizingTopBg = ViewBindings.findChildViewById(rootView, id);
      if (recognizingTopBg == null) {
        break missingId;
      }

      // Only GuideCalorieView or a subclass passes at this id.
      id = R.id.resultCalorieView;
      GuideCalorieView resultCalorieView = ViewBindings.findChildViewById(rootView, id);
      if (resultCalorieView == null) {
        break missingId;
      }

      id = R.id.resultFoodImage;
      ImageView resultFoodImage = ViewBindings.findChildViewById(rootView, id);
      if (resultFoodImage == null) {
        break missingId;
      }

      id = R.id.resultFoodName;
      TextView resultFoodName = ViewBindings.findChildViewById(rootView, id);
      if (resultFoodName == null) {
        break missingId;
      }

      id = R.id.resultGuideContainer;
      LinearLayout resultGuideContainer = ViewBindings.findChildViewById(rootView, id);
      if (resultGuideContainer == null) {
        break missingId;
      }

      id = R.id.sexBackButton;
      ImageView sexBackButton = ViewBindings.findChildViewById(rootView, id);
      if (sexBackButton == null) {
        break missingId;
      }

      id = R.id.sexGuideContainer;
      LinearLayout sexGuideContainer = ViewBindings.findChildViewById(rootView, id);
      if (sexGuideContainer == null) {
        break missingId;
      }

      id = R.id.shutterButton;
      ImageView shutterButton = ViewBindings.findChildViewById(rootView, id);
      if (shutterButton == null) {
        break missingId;
      }

      id = R.id.targetWeightBackButton;
      ImageView targetWeightBackButton = ViewBindings.findChildViewById(rootView, id);
      if (targetWeightBackButton == null) {
        break missingId;
      }

      id = R.id.targetWeightGuideContainer;
      LinearLayout targetWeightGuideContainer = ViewBindings.findChildViewById(rootView, id);
      if (targetWeightGuideContainer == null) {
        break missingId;
      }

      // The target weight ruler is found under its own id, separate from weightRuler, even though
      // both expect GuideWeightRulerView.
      id = R.id.targetWeightRuler;
      GuideWeightRulerView targetWeightRuler = ViewBindings.findChildViewById(rootView, id);
      if (targetWeightRuler == null) {
        break missingId;
      }

      id = R.id.targetWeightValueText;
      TextView targetWeightValueText = ViewBindings.findChildViewById(rootView, id);
      if (targetWeightValueText == null) {
        break missingId;
      }

      id = R.id.titleContainer;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.videoGuideContainer;
      FrameLayout videoGuideContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoGuideContainer == null) {
        break missingId;
      }

      id = R.id.videoPromptImage;
      ImageView videoPromptImage = ViewBindings.findChildViewById(rootView, id);
      if (videoPromptImage == null) {
        break missingId;
      }

      id = R.id.visibleOnlyMeTip;
      TextView visibleOnlyMeTip = ViewBindings.findChildViewById(rootView, id);
      if (visibleOnlyMeTip == null) {
        break missingId;
      }

      id = R.id.weightBackButton;
      ImageView weightBackButton = ViewBindings.findChildViewById(rootView, id);
      if (weightBackButton == null) {
        break missingId;
      }

      id = R.id.weightGuideContainer;
      LinearLayout weightGuideContainer = ViewBindings.findChildViewById(rootView, id);
      if (weightGuideContainer == null) {
        break missingId;
      }

      id = R.id.weightRuler;
      GuideWeightRulerView weightRuler = ViewBindings.findChildViewById(rootView, id);
      if (weightRuler == null) {
        break missingId;
      }

      id = R.id.weightValueText;
      TextView weightValueText = ViewBindings.findChildViewById(rootView, id);
      if (weightValueText == null) {
        break missingId;
      }

      id = R.id.yearBackButton;
      ImageView yearBackButton = ViewBindings.findChildViewById(rootView, id);
      if (yearBackButton == null) {
        break missingId;
      }

      id = R.id.yearGuideContainer;
      LinearLayout yearGuideContainer = ViewBindings.findChildViewById(rootView, id);
      if (yearGuideContainer == null) {
        break missingId;
      }

      // Only GuideYearPickerView or a subclass passes; yearPickerCard, looked up next, is a
      // separate FrameLayout id.
      id = R.id.yearPicker;
      GuideYearPickerView yearPicker = ViewBindings.findChildViewById(rootView, id);
      if (yearPicker == null) {
        break missingId;
      }

      id = R.id.yearPickerCard;
      FrameLayout yearPickerCard = ViewBindings.findChildViewById(rootView, id);
      if (yearPickerCard == null) {
        break missingId;
      }

      id = R.id.yearSubtitle;
      TextView yearSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (yearSubtitle == null) {
        break missingId;
      }

      // Last lookup: reaching the return below means every id was found on a view of the declared
      // class.
      id = R.id.yearTitle;
      TextView yearTitle = ViewBindings.findChildViewById(rootView, id);
      if (yearTitle == null) {
        break missingId;
      }

      // The cast of rootView to FrameLayout happens only after all lookups succeed. A
      // non-FrameLayout root that holds every id throws ClassCastException here, while a
      // non-FrameLayout root that lacks an id throws the missing-view exception first. Arguments
      // must follow the constructor's parameter order exactly.
      return new ActivityGuideBinding((FrameLayout) rootView,
          activityBackButton,
          activityExtremeDesc,
          activityExtremeOption,
          activityExtremeSelected,
          activityExtremeTitle,
          activityGuideContainer,
          activityHighDesc,
          activityHighOption,
          activityHighSelected,
          activityHighTitle,
          activityIndicator,
          activityLightDesc,
          activityLightOption,
          activityLightSelected,
          activityLightTitle,
          activityModerateDesc,
          activityModerateOption,
          activityModerateSelected,
          activityModerateTitle,
          activitySedentaryDesc,
          activitySedentaryOption,
          activitySedentarySelected,
          activitySedentaryTitle,
          activitySubtitle,
          activityTitle,
          adviceCard,
          ageCard,
          ageText,
          allergenGuideContainer,
          bmiAnalysisView,
          continueButton,
          dietPreferenceGuideContainer,
          durationBackButton,
          durationChartCard,
          durationChartView,
          durationContentScroll,
          durationCurrentLabel,
          durationCurrentUnit,
          durationCurrentValueRow,
          durationCurrentWeight,
          durationDescText,
          durationGoalDate,
          durationGuideContainer,
          durationIndicator,
          durationRateText,
          durationSlider,
          durationSubtitle,
          durationTargetLabel,
          durationTargetUnit,
          durationTargetValueRow,
          durationTargetWeight,
          durationTitle,
          durationTodayText,
          durationWeeksText,
          durationWeightCard,
          durationWeightDash,
          exclusiveCalorieValue,
          exclusiveCarbBar,
          exclusiveCarbGram,
          exclusiveCarbPercent,
          exclusiveChartTitle,
          exclusiveCompareChart,
          exclusiveFatBar,
          exclusiveFatGram,
          exclusiveFatPercent,
          exclusiveFinishDate,
          exclusiveFinishDays,
          exclusiveGuidePayButton,
          exclusiveGuidePayButtonText,
          exclusiveGuidePaymentDescription,
          exclusiveGuidePaymentSection,
          exclusivePlanBackButton,
          exclusivePlanContainer,
          exclusivePlanContent,
          exclusivePlanScroll,
          exclusivePlanTitle,
          exclusiveProteinBar,
          exclusiveProteinGram,
          exclusiveProteinPercent,
          exclusiveStepsValue,
          exclusiveWaterValue,
          foodContainer,
          foodPrimary,
          foodSecondary,
          frozenVideoFrame,
          girlOption,
          girlOptionSelected,
          goalBackButton,
          goalGainOption,
          goalGainSelected,
          goalGainText,
          goalGuideContainer,
          goalKeepOption,
          goalKeepSelected,
          goalKeepText,
          goalLoseOption,
          goalLoseSelected,
          goalLoseText,
          guideResultBackdrop,
          heightBackButton,
          heightGuideContainer,
          heightPicker,
          heightValueText,
          manOption,
          manOptionSelected,
          mealCountGuideContainer,
          mealScenarioGuideContainer,
          nutritionContainer,
          paiYiPaiVideo,
          planBmiAnalysisView,
          planBmrValue,
          planBudgetValue,
          planCalorieContainer,
          planCarbLegend,
          planFatLegend,
          planGoalAdvice,
          planGoalContainer,
          planGoalCycle,
          planGoalScore,
          planGoalWeight,
          planGuideContainer,
          planMacroDonut,
          planProgressBar,
          planProgressText,
          planProteinLegend,
          planStepFourIndex,
          planStepFourStatusIcon,
          planStepFourText,
          planStepOneIndex,
          planStepOneStatusIcon,
          planStepOneText,
          planStepThreeIndex,
          planStepThreeStatusIcon,
          planStepThreeText,
          planStepTwoIndex,
          planStepTwoStatusIcon,
          planStepTwoText,
          planTdeeValue,
          recipeGeneratingBackButton,
          recipeGeneratingContainer,
          recipeGeneratingProgress,
          recipeGeneratingProgressText,
          recipeGeneratingRecipeDone,
          recipeGeneratingRecipeLoading,
          recognizingBlurImage,
          recognizingContainer,
          recognizingFoodContainer,
          recognizingFoodImage,
          recognizingRing,
          recognizingTip,
          recognizingTopBg,
          resultCalorieView,
          resultFoodImage,
          resultFoodName,
          resultGuideContainer,
          sexBackButton,
          sexGuideContainer,
          shutterButton,
          targetWeightBackButton,
          targetWeightGuideContainer,
          targetWeightRuler,
          targetWeightValueText,
          titleContainer,
          videoGuideContainer,
          videoPromptImage,
          visibleOnlyMeTip,
          weightBackButton,
          weightGuideContainer,
          weightRuler,
          weightValueText,
          yearBackButton,
          yearGuideContainer,
          yearPicker,
          yearPickerCard,
          yearSubtitle,
          yearTitle);
    }
    // Reached only through a break. getResourceName turns the numeric id into a name of the form
    // package:type/entry, so the message names the view by its id entry, such as yearTitle, rather
    // than by a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException with that name appended to the fixed
    // prefix. No binding is returned and none is partly built, because the constructor is never
    // called.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
