/*
 * Holds the views of the food calendar screen, including a month label with previous and next
 * buttons, a weekday row, a day grid, a food tray, a FoodCalendarRainView and two stat panels. The
 * stat panels are included layouts, so their fields hold nested ViewFoodCalendarStatBinding
 * objects rather than plain views. inflate creates the layout and calls bind, which looks up each
 * child in order, wraps each stat panel as soon as it is found, and throws on the first missing
 * ID. A returned instance has every field and nested binding set.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.diet.FoodCalendarRainView;

public final class ActivityFoodCalendarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backButton;

  /**
   * A nested binding, not a view; the panel's own views are reached through its fields.
   */
  @NonNull
  public final ViewFoodCalendarStatBinding dailyStats;

  @NonNull
  public final GridLayout daysGrid;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final FrameLayout foodTray;

  /**
   * The same nested binding type as dailyStats, but bound from a different ID, so its views belong
   * to a separate subtree.
   */
  @NonNull
  public final ViewFoodCalendarStatBinding monthStats;

  @NonNull
  public final TextView monthText;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final ImageView previousButton;

  @NonNull
  public final FoodCalendarRainView rain;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout weekdays;

  /**
   * The parameter order must match the call at the end of bind. The two stat bindings share a
   * type, so swapping them would compile but exchange the panels.
   */
  private ActivityFoodCalendarBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView backButton, @NonNull ViewFoodCalendarStatBinding dailyStats,
      @NonNull GridLayout daysGrid, @NonNull TextView emptyText, @NonNull FrameLayout foodTray,
      @NonNull ViewFoodCalendarStatBinding monthStats, @NonNull TextView monthText,
      @NonNull ImageView nextButton, @NonNull ImageView previousButton,
      @NonNull FoodCalendarRainView rain, @NonNull NestedScrollView scroll,
      @NonNull TextView statusText, @NonNull LinearLayout weekdays) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.dailyStats = dailyStats;
    this.daysGrid = daysGrid;
    this.emptyText = emptyText;
    this.foodTray = foodTray;
    this.monthStats = monthStats;
    this.monthText = monthText;
    this.nextButton = nextButton;
    this.previousButton = previousButton;
    this.rain = rain;
    this.scroll = scroll;
    this.statusText = statusText;
    this.weekdays = weekdays;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFoodCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFoodCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; attaching is handled below by addView.
    View root = inflater.inflate(R.layout.activity_food_calendar, parent, false);
    // With attachToParent true, parent must not be null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFoodCalendarBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one leaves the block and is reported.
    int id;
    // id tracks the ID being searched. For example, if backButton, dailyStats and daysGrid are
    // found but emptyText is not, the block exits with id set to R.id.emptyText.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.dailyStats;
      // Fetched as a plain View because only its presence is checked here; typed access comes from
      // the nested binding made next.
      View dailyStats = ViewBindings.findChildViewById(rootView, id);
      if (dailyStats == null) {
        break missingId;
      }
      // Wrapping happens straight after the null check, so the later lookups run only after this
      // nested bind has returned.
      ViewFoodCalendarStatBinding binding_dailyStats = ViewFoodCalendarStatBinding.bind(dailyStats);

      id = R.id.daysGrid;
      GridLayout daysGrid = ViewBindings.findChildViewById(rootView, id);
      if (daysGrid == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.foodTray;
      FrameLayout foodTray = ViewBindings.findChildViewById(rootView, id);
      if (foodTray == null) {
        break missingId;
      }

      id = R.id.monthStats;
      View monthStats = ViewBindings.findChildViewById(rootView, id);
      if (monthStats == null) {
        break missingId;
      }
      // Same pattern as dailyStats, applied to the second panel's ID.
      ViewFoodCalendarStatBinding binding_monthStats = ViewFoodCalendarStatBinding.bind(monthStats);

      id = R.id.monthText;
      TextView monthText = ViewBindings.findChildViewById(rootView, id);
      if (monthText == null) {
        break missingId;
      }

      id = R.id.nextButton;
      ImageView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.previousButton;
      ImageView previousButton = ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.rain;
      // The view with this ID must be a FoodCalendarRainView, or the cast done by the assignment
      // throws.
      FoodCalendarRainView rain = ViewBindings.findChildViewById(rootView, id);
      if (rain == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.weekdays;
      LinearLayout weekdays = ViewBindings.findChildViewById(rootView, id);
      if (weekdays == null) {
        break missingId;
      }

      // Reached only after every lookup and both nested binds succeed; the root cast requires the
      // top view to be a FrameLayout.
      return new ActivityFoodCalendarBinding((FrameLayout) rootView, backButton,
          binding_dailyStats, daysGrid, emptyText, foodTray, binding_monthStats, monthText,
          nextButton, previousButton, rain, scroll, statusText, weekdays);
    }
    // Converts the failing ID to its resource name for the message; only the first missing view in
    // lookup order is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
