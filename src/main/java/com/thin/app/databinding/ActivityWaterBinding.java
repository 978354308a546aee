/*
 * Holds typed references to every view of the activity_water layout, so callers read fields
 * instead of searching the view tree. Control enters through inflate, which inflates the layout
 * and hands its root to bind. bind resolves each required id under that root and only then calls
 * the private constructor, which just stores the references. One missing id aborts the whole
 * binding with a NullPointerException that names that id, so a binding object either has every
 * view or is never created. The root is handed out through getRoot, for setContentView or for
 * adding to a parent.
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
import com.thin.app.water.WaterBarChartView;
import com.thin.app.water.WaterGlassView;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. The constructor is
 * private, so every instance comes from bind and has passed its lookups.
 */
public final class ActivityWaterBinding implements ViewBinding {
  /**
   * The same object bind received, cast to ConstraintLayout. It is kept private and exposed only
   * through getRoot, so the root type is fixed by that cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final and assigned once in the constructor. Because bind refuses to
   * construct when a lookup fails, none of these fields is null on a live binding, and callers
   * need no null checks.
   */
  @NonNull
  public final TextView achievedLabel;

  @NonNull
  public final TextView achievedUnit;

  @NonNull
  public final TextView achievedValue;

  @NonNull
  public final TextView add100Button;

  @NonNull
  public final TextView add300Button;

  @NonNull
  public final TextView add500Button;

  @NonNull
  public final TextView add50Button;

  @NonNull
  public final TextView addCustomButton;

  @NonNull
  public final TextView addFillButton;

  @NonNull
  public final TextView amountUnit;

  @NonNull
  public final TextView amountValue;

  @NonNull
  public final TextView averageText;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final LinearLayout beverageShortcuts;

  @NonNull
  public final ConstraintLayout chartCard;

  @NonNull
  public final TextView chartTitle;

  /**
   * Typed as the app's own WaterBarChartView, so the layout element with this id must be that
   * class. A different class fails with ClassCastException at the assignment in bind, not inside
   * the lookup.
   */
  @NonNull
  public final WaterBarChartView chartView;

  @NonNull
  public final ConstraintLayout dateBar;

  @NonNull
  public final TextView dateText;

  /**
   * Held as NestedScrollView, so callers can scroll it directly without a cast.
   */
  @NonNull
  public final NestedScrollView dayScroll;

  @NonNull
  public final ImageView editGoalButton;

  /**
   * Like chartView, this relies on the layout declaring this exact class. A mismatch surfaces as a
   * ClassCastException during bind.
   */
  @NonNull
  public final WaterGlassView glassView;

  @NonNull
  public final ImageView nextDateButton;

  @NonNull
  public final ImageView prevDateButton;

  @NonNull
  public final LinearLayout quickAddGrid;

  @NonNull
  public final ConstraintLayout recordCard;

  @NonNull
  public final TextView recordEmptyText;

  @NonNull
  public final LinearLayout recordList;

  @NonNull
  public final TextView recordTitle;

  @NonNull
  public final TextView remainGoalText;

  @NonNull
  public final ConstraintLayout statCard;

  /**
   * Declared as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View statDivider;

  @NonNull
  public final ConstraintLayout statsPane;

  @NonNull
  public final LinearLayout tabBar;

  @NonNull
  public final TextView tabDay;

  @NonNull
  public final TextView tabMonth;

  @NonNull
  public final TextView tabWeek;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView totalLabel;

  @NonNull
  public final TextView totalUnit;

  @NonNull
  public final TextView totalValue;

  /**
   * Performs no checks of its own. It trusts bind to pass only references it has already found, in
   * the same order as the fields.
   */
  private ActivityWaterBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView achievedLabel, @NonNull TextView achievedUnit,
      @NonNull TextView achievedValue, @NonNull TextView add100Button,
      @NonNull TextView add300Button, @NonNull TextView add500Button,
      @NonNull TextView add50Button, @NonNull TextView addCustomButton,
      @NonNull TextView addFillButton, @NonNull TextView amountUnit,
      @NonNull TextView amountValue, @NonNull TextView averageText, @NonNull ImageView backButton,
      @NonNull LinearLayout beverageShortcuts, @NonNull ConstraintLayout chartCard,
      @NonNull TextView chartTitle, @NonNull WaterBarChartView chartView,
      @NonNull ConstraintLayout dateBar, @NonNull TextView dateText,
      @NonNull NestedScrollView dayScroll, @NonNull ImageView editGoalButton,
      @NonNull WaterGlassView glassView, @NonNull ImageView nextDateButton,
      @NonNull ImageView prevDateButton, @NonNull LinearLayout quickAddGrid,
      @NonNull ConstraintLayout recordCard, @NonNull TextView recordEmptyText,
      @NonNull LinearLayout recordList, @NonNull TextView recordTitle,
      @NonNull TextView remainGoalText, @NonNull ConstraintLayout statCard,
      @NonNull View statDivider, @NonNull ConstraintLayout statsPane, @NonNull LinearLayout tabBar,
      @NonNull TextView tabDay, @NonNull TextView tabMonth, @NonNull TextView tabWeek,
      @NonNull TextView titleText, @NonNull TextView totalLabel, @NonNull TextView totalUnit,
      @NonNull TextView totalValue) {
    this.rootView = rootView;
    this.achievedLabel = achievedLabel;
    this.achievedUnit = achievedUnit;
    this.achievedValue = achievedValue;
    this.add100Button = add100Button;
    this.add300Button = add300Button;
    this.add500Button = add500Button;
    this.add50Button = add50Button;
    this.addCustomButton = addCustomButton;
    this.addFillButton = addFillButton;
    this.amountUnit = amountUnit;
    this.amountValue = amountValue;
    this.averageText = averageText;
    this.backButton = backButton;
    this.beverageShortcuts = beverageShortcuts;
    this.chartCard = chartCard;
    this.chartTitle = chartTitle;
    this.chartView = chartView;
    this.dateBar = dateBar;
    this.dateText = dateText;
    this.dayScroll = dayScroll;
    this.editGoalButton = editGoalButton;
    this.glassView = glassView;
    this.nextDateButton = nextDateButton;
    this.prevDateButton = prevDateButton;
    this.quickAddGrid = quickAddGrid;
    this.recordCard = recordCard;
    this.recordEmptyText = recordEmptyText;
    this.recordList = recordList;
    this.recordTitle = recordTitle;
    this.remainGoalText = remainGoalText;
    this.statCard = statCard;
    this.statDivider = statDivider;
    this.statsPane = statsPane;
    this.tabBar = tabBar;
    this.tabDay = tabDay;
    this.tabMonth = tabMonth;
    this.tabWeek = tabWeek;
    this.titleText = titleText;
    this.totalLabel = totalLabel;
    this.totalUnit = totalUnit;
    this.totalValue = totalValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same instance on every call; it never inflates anything again.
    return rootView;
  }

  @NonNull
  public static ActivityWaterBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so LayoutInflater drops the layout_ attributes of the XML root. This
    // suits setContentView, which supplies its own layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWaterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, LayoutInflater would return the parent instead
    // of the inflated root, and bind would then search the wrong view. The parent, when given,
    // only supplies LayoutParams for the root.
    View root = inflater.inflate(R.layout.activity_water, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Can throw if the inflated layout lacks any required id, even though inflation itself
    // succeeded.
    return bind(root);
  }

  /**
   * Looks up each required id beneath rootView in a fixed alphabetical order and stops at the
   * first one that is absent. If all are present, it builds the binding; otherwise it throws, so
   * no partial binding ever escapes.
   */
  @NonNull
  public static ActivityWaterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break out of this labeled block skips the return and lands on the throw below. At that
    // point id still holds the id that failed, because id is overwritten just before each lookup.
    missingId: {
      // Order matters for the error report. If achievedUnit and totalValue were both absent, the
      // lookup breaks at achievedUnit, and only that name appears in the message.
      id = R.id.achievedLabel;
      // ViewBindings.findChildViewById searches rootView's descendants. The local's declared type
      // fixes the generic result type, with an unchecked cast applied at this assignment.
      TextView achievedLabel = ViewBindings.findChildViewById(rootView, id);
      if (achievedLabel == null) {
        break missingId;
      }

      id = R.id.achievedUnit;
      TextView achievedUnit = ViewBindings.findChildViewById(rootView, id);
      if (achievedUnit == null) {
        break missingId;
      }

      id = R.id.achievedValue;
      TextView achievedValue = ViewBindings.findChildViewById(rootView, id);
      if (achievedValue == null) {
        break missingId;
      }

      id = R.id.add100Button;
      TextView add100Button = ViewBindings.findChildViewById(rootView, id);
      if (add100Button == null) {
        break missingId;
      }

      id = R.id.add300Button;
      TextView add300Button = ViewBindings.findChildViewById(rootView, id);
      if (add300Button == null) {
        break missingId;
      }

      id = R.id.add500Button;
      TextView add500Button = ViewBindings.findChildViewById(rootView, id);
      if (add500Button == null) {
        break missingId;
      }

      id = R.id.add50Button;
      TextView add50Button = ViewBindings.findChildViewById(rootView, id);
      if (add50Button == null) {
        break missingId;
      }

      id = R.id.addCustomButton;
      TextView addCustomButton = ViewBindings.findChildViewById(rootView, id);
      if (addCustomButton == null) {
        break missingId;
      }

      id = R.id.addFillButton;
      TextView addFillButton = ViewBindings.findChildViewById(rootView, id);
      if (addFillButton == null) {
        break missingId;
      }

      id = R.id.amountUnit;
      TextView amountUnit = ViewBindings.findChildViewById(rootView, id);
      if (amountUnit == null) {
        break missingId;
      }

      id = R.id.amountValue;
      TextView amountValue = ViewBindings.findChildViewById(rootView, id);
      if (amountValue == null) {
        break missingId;
      }

      id = R.id.averageText;
      TextView averageText = ViewBindings.findChildViewById(rootView, id);
      if (averageText == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.beverageShortcuts;
      LinearLayout beverageShortcuts = ViewBindings.findChildViewById(rootView, id);
      if (beverageShortcuts == null) {
        break missingId;
      }

      id = R.id.chartCard;
      ConstraintLayout chartCard = ViewBindings.findChildViewById(rootView, id);
      if (chartCard == null) {
        break missingId;
      }

      id = R.id.chartTitle;
      TextView chartTitle = ViewBindings.findChildViewById(rootView, id);
      if (chartTitle == null) {
        break missingId;
      }

      id = R.id.chartView;
      // A wrong element class here throws ClassCastException rather than breaking out, so it is
      // not reported as a missing id.
      WaterBarChartView chartView = ViewBindings.findChildViewById(rootView, id);
      if (chartView == null) {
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

      id = R.id.dayScroll;
      NestedScrollView dayScroll = ViewBindings.findChildViewById(rootView, id);
      if (dayScroll == null) {
        break missingId;
      }

      id = R.id.editGoalButton;
      ImageView editGoalButton = ViewBindings.findChildViewById(rootView, id);
      if (editGoalButton == null) {
        break missingId;
      }

      id = R.id.glassView;
      WaterGlassView glassView = ViewBindings.findChildViewById(rootView, id);
      if (glassView == null) {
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

      id = R.id.quickAddGrid;
      LinearLayout quickAddGrid = ViewBindings.findChildViewById(rootView, id);
      if (quickAddGrid == null) {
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
      LinearLayout recordList = ViewBindings.findChildViewById(rootView, id);
      if (recordList == null) {
        break missingId;
      }

      id = R.id.recordTitle;
      TextView recordTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordTitle == null) {
        break missingId;
      }

      id = R.id.remainGoalText;
      TextView remainGoalText = ViewBindings.findChildViewById(rootView, id);
      if (remainGoalText == null) {
        break missingId;
      }

      id = R.id.statCard;
      ConstraintLayout statCard = ViewBindings.findChildViewById(rootView, id);
      if (statCard == null) {
        break missingId;
      }

      id = R.id.statDivider;
      View statDivider = ViewBindings.findChildViewById(rootView, id);
      if (statDivider == null) {
        break missingId;
      }

      id = R.id.statsPane;
      ConstraintLayout statsPane = ViewBindings.findChildViewById(rootView, id);
      if (statsPane == null) {
        break missingId;
      }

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

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.totalLabel;
      TextView totalLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalLabel == null) {
        break missingId;
      }

      id = R.id.totalUnit;
      TextView totalUnit = ViewBindings.findChildViewById(rootView, id);
      if (totalUnit == null) {
        break missingId;
      }

      id = R.id.totalValue;
      TextView totalValue = ViewBindings.findChildViewById(rootView, id);
      if (totalValue == null) {
        break missingId;
      }

      // Reached only when all forty-one lookups succeeded. The cast throws ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new ActivityWaterBinding((ConstraintLayout) rootView, achievedLabel, achievedUnit,
          achievedValue, add100Button, add300Button, add500Button, add50Button, addCustomButton,
          addFillButton, amountUnit, amountValue, averageText, backButton, beverageShortcuts,
          chartCard, chartTitle, chartView, dateBar, dateText, dayScroll, editGoalButton,
          glassView, nextDateButton, prevDateButton, quickAddGrid, recordCard, recordEmptyText,
          recordList, recordTitle, remainGoalText, statCard, statDivider, statsPane, tabBar,
          tabDay, tabMonth, tabWeek, titleText, totalLabel, totalUnit, totalValue);
    }
    // The statement label missingId and this String missingId live in separate Java namespaces, so
    // they do not clash. getResourceName turns the int id into a package:id/entry string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Raised as a NullPointerException carrying the resource name, for example ending in
    // id/achievedLabel when that view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
