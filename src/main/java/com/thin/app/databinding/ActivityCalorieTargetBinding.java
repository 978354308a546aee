/*
 * Holds direct references to the views of the activity_calorie_target layout, so callers read
 * fields instead of searching the view tree. Both inflate overloads build the tree and pass it to
 * bind. bind looks up twenty-five required children by id and calls the private constructor only
 * after all of them are found, so every public field is non-null once an instance exists. A
 * missing child stops construction with a NullPointerException that names that id. getRoot returns
 * the ConstraintLayout that bind received.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.home.CalorieTargetSliderView;

public final class ActivityCalorieTargetBinding implements ViewBinding {
  /**
   * Private and typed as ConstraintLayout. getRoot exposes it and narrows the ViewBinding return
   * type, so callers get the concrete layout class without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actionArea;

  @NonNull
  public final TextView adjustedIntakeValue;

  @NonNull
  public final LinearLayout adjustmentColumn;

  @NonNull
  public final TextView adjustmentLabel;

  @NonNull
  public final TextView adjustmentSummaryValue;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView changeBadge;

  @NonNull
  public final TextView consumptionValue;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final TextView endCaptionText;

  @NonNull
  public final TextView endValueText;

  @NonNull
  public final TextView generateButton;

  @NonNull
  public final LinearLayout intakeColumn;

  @NonNull
  public final TextView intakeSummaryValue;

  @NonNull
  public final TextView recommendationDescription;

  @NonNull
  public final TextView recommendationTitle;

  @NonNull
  public final LinearLayout regenerateButton;

  @NonNull
  public final TextView settingDescription;

  @NonNull
  public final TextView settingTitle;

  @NonNull
  public final TextView startCaptionText;

  @NonNull
  public final TextView startValueText;

  @NonNull
  public final TextView subtitleText;

  /**
   * The only field of an app-defined view type. bind accepts it only if the view with this id is a
   * CalorieTargetSliderView.
   */
  @NonNull
  public final CalorieTargetSliderView targetSlider;

  @NonNull
  public final TextView targetValueText;

  @NonNull
  public final ConstraintLayout topBar;

  /**
   * Arguments are positional and most are TextView, so swapping two of them still compiles but
   * ties a field to the wrong view. Keep the parameter order, the assignments and the argument
   * list in bind in the same order. The constructor is private, so instances come only from bind,
   * after every lookup has succeeded.
   */
  private ActivityCalorieTargetBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actionArea, @NonNull TextView adjustedIntakeValue,
      @NonNull LinearLayout adjustmentColumn, @NonNull TextView adjustmentLabel,
      @NonNull TextView adjustmentSummaryValue, @NonNull ImageView backButton,
      @NonNull TextView changeBadge, @NonNull TextView consumptionValue,
      @NonNull NestedScrollView contentScroll, @NonNull TextView endCaptionText,
      @NonNull TextView endValueText, @NonNull TextView generateButton,
      @NonNull LinearLayout intakeColumn, @NonNull TextView intakeSummaryValue,
      @NonNull TextView recommendationDescription, @NonNull TextView recommendationTitle,
      @NonNull LinearLayout regenerateButton, @NonNull TextView settingDescription,
      @NonNull TextView settingTitle, @NonNull TextView startCaptionText,
      @NonNull TextView startValueText, @NonNull TextView subtitleText,
      @NonNull CalorieTargetSliderView targetSlider, @NonNull TextView targetValueText,
      @NonNull ConstraintLayout topBar) {
    this.rootView = rootView;
    this.actionArea = actionArea;
    this.adjustedIntakeValue = adjustedIntakeValue;
    this.adjustmentColumn = adjustmentColumn;
    this.adjustmentLabel = adjustmentLabel;
    this.adjustmentSummaryValue = adjustmentSummaryValue;
    this.backButton = backButton;
    this.changeBadge = changeBadge;
    this.consumptionValue = consumptionValue;
    this.contentScroll = contentScroll;
    this.endCaptionText = endCaptionText;
    this.endValueText = endValueText;
    this.generateButton = generateButton;
    this.intakeColumn = intakeColumn;
    this.intakeSummaryValue = intakeSummaryValue;
    this.recommendationDescription = recommendationDescription;
    this.recommendationTitle = recommendationTitle;
    this.regenerateButton = regenerateButton;
    this.settingDescription = settingDescription;
    this.settingTitle = settingTitle;
    this.startCaptionText = startCaptionText;
    this.startValueText = startValueText;
    this.subtitleText = subtitleText;
    this.targetSlider = targetSlider;
    this.targetValueText = targetValueText;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not resolved against any
   * container. Use the three-argument form when the future parent is known.
   */
  @NonNull
  public static ActivityCalorieTargetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is then called on it
   * directly and a null parent throws NullPointerException.
   */
  @NonNull
  public static ActivityCalorieTargetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the inflater returns the layout root itself rather than
    // the parent. The parent is still supplied so the root gets LayoutParams that match it.
    View root = inflater.inflate(R.layout.activity_calorie_target, parent, false);
    // Attaching after inflation gives the same tree as letting the inflater attach, and root still
    // points at the layout root that bind needs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of this layout and must be a ConstraintLayout. Otherwise the cast in
   * the final return throws ClassCastException, which happens only after all the child lookups
   * have passed.
   */
  @NonNull
  public static ActivityCalorieTargetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before its lookup and breaks out of this labelled block on null.
    // After the block, id therefore holds the first id that was not found. The fixed order of the
    // lookups below decides which id is reported when several are absent.
    missingId: {
      id = R.id.actionArea;
      // The lookup's return type is inferred from this local variable. A view with this id but of
      // another class throws ClassCastException at this assignment instead of producing null.
      LinearLayout actionArea = ViewBindings.findChildViewById(rootView, id);
      if (actionArea == null) {
        break missingId;
      }

      id = R.id.adjustedIntakeValue;
      TextView adjustedIntakeValue = ViewBindings.findChildViewById(rootView, id);
      if (adjustedIntakeValue == null) {
        break missingId;
      }

      id = R.id.adjustmentColumn;
      LinearLayout adjustmentColumn = ViewBindings.findChildViewById(rootView, id);
      if (adjustmentColumn == null) {
        break missingId;
      }

      id = R.id.adjustmentLabel;
      TextView adjustmentLabel = ViewBindings.findChildViewById(rootView, id);
      if (adjustmentLabel == null) {
        break missingId;
      }

      id = R.id.adjustmentSummaryValue;
      TextView adjustmentSummaryValue = ViewBindings.findChildViewById(rootView, id);
      if (adjustmentSummaryValue == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.changeBadge;
      TextView changeBadge = ViewBindings.findChildViewById(rootView, id);
      if (changeBadge == null) {
        break missingId;
      }

      id = R.id.consumptionValue;
      TextView consumptionValue = ViewBindings.findChildViewById(rootView, id);
      if (consumptionValue == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.endCaptionText;
      TextView endCaptionText = ViewBindings.findChildViewById(rootView, id);
      if (endCaptionText == null) {
        break missingId;
      }

      id = R.id.endValueText;
      TextView endValueText = ViewBindings.findChildViewById(rootView, id);
      if (endValueText == null) {
        break missingId;
      }

      id = R.id.generateButton;
      TextView generateButton = ViewBindings.findChildViewById(rootView, id);
      if (generateButton == null) {
        break missingId;
      }

      id = R.id.intakeColumn;
      LinearLayout intakeColumn = ViewBindings.findChildViewById(rootView, id);
      if (intakeColumn == null) {
        break missingId;
      }

      id = R.id.intakeSummaryValue;
      TextView intakeSummaryValue = ViewBindings.findChildViewById(rootView, id);
      if (intakeSummaryValue == null) {
        break missingId;
      }

      id = R.id.recommendationDescription;
      TextView recommendationDescription = ViewBindings.findChildViewById(rootView, id);
      if (recommendationDescription == null) {
        break missingId;
      }

      id = R.id.recommendationTitle;
      TextView recommendationTitle = ViewBindings.findChildViewById(rootView, id);
      if (recommendationTitle == null) {
        break missingId;
      }

      id = R.id.regenerateButton;
      LinearLayout regenerateButton = ViewBindings.findChildViewById(rootView, id);
      if (regenerateButton == null) {
        break missingId;
      }

      id = R.id.settingDescription;
      TextView settingDescription = ViewBindings.findChildViewById(rootView, id);
      if (settingDescription == null) {
        break missingId;
      }

      id = R.id.settingTitle;
      TextView settingTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingTitle == null) {
        break missingId;
      }

      id = R.id.startCaptionText;
      TextView startCaptionText = ViewBindings.findChildViewById(rootView, id);
      if (startCaptionText == null) {
        break missingId;
      }

      id = R.id.startValueText;
      TextView startValueText = ViewBindings.findChildViewById(rootView, id);
      if (startValueText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.targetSlider;
      CalorieTargetSliderView targetSlider = ViewBindings.findChildViewById(rootView, id);
      if (targetSlider == null) {
        break missingId;
      }

      id = R.id.targetValueText;
      TextView targetValueText = ViewBindings.findChildViewById(rootView, id);
      if (targetValueText == null) {
        break missingId;
      }

      id = R.id.topBar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Reached only when all twenty-five lookups returned non-null views.
      return new ActivityCalorieTargetBinding((ConstraintLayout) rootView, actionArea,
          adjustedIntakeValue, adjustmentColumn, adjustmentLabel, adjustmentSummaryValue, backButton,
          changeBadge, consumptionValue, contentScroll, endCaptionText, endValueText, generateButton,
          intakeColumn, intakeSummaryValue, recommendationDescription, recommendationTitle,
          regenerateButton, settingDescription, settingTitle, startCaptionText, startValueText,
          subtitleText, targetSlider, targetValueText, topBar);
    }
    // For example, if only topBar is absent, the block breaks at its check with id set to
    // R.id.topBar, and getResourceName turns it into the package:type/name form used in the
    // message. The local String may share the label's name because Java keeps labels in a separate
    // namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
