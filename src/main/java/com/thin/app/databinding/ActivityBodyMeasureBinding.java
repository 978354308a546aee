/*
 * Builds a typed holder for the body-measurement screen: inflate turns
 * R.layout.activity_body_measure into a view tree, and bind looks up eleven children by id below
 * its CoordinatorLayout root. The private constructor then stores them in final fields. The
 * figure, history and trend views are custom classes created by the inflater, so their
 * constructors have already run when bind sees them. A binding exists only when every lookup
 * succeeds; otherwise bind throws and returns nothing.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.home.BodyMeasureFigureView;
import com.thin.app.home.BodyMeasureHistoryView;
import com.thin.app.home.BodyMeasureTrendView;

public final class ActivityBodyMeasureBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final BodyMeasureFigureView bodyFigure;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final TextView genderSwitchButton;

  @NonNull
  public final BodyMeasureHistoryView historyList;

  @NonNull
  public final TextView monthTab;

  @NonNull
  public final TextView monthTitle;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final ImageView previousButton;

  /**
   * Same instance as rootView: bind casts the root once and passes it to the constructor twice, so
   * binding.root and getRoot() always return one object.
   */
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final BodyMeasureTrendView trendChart;

  @NonNull
  public final TextView yearTab;

  private ActivityBodyMeasureBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView backButton, @NonNull BodyMeasureFigureView bodyFigure,
      @NonNull NestedScrollView contentScroll, @NonNull TextView genderSwitchButton,
      @NonNull BodyMeasureHistoryView historyList, @NonNull TextView monthTab,
      @NonNull TextView monthTitle, @NonNull ImageView nextButton,
      @NonNull ImageView previousButton, @NonNull CoordinatorLayout root,
      @NonNull BodyMeasureTrendView trendChart, @NonNull TextView yearTab) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bodyFigure = bodyFigure;
    this.contentScroll = contentScroll;
    this.genderSwitchButton = genderSwitchButton;
    this.historyList = historyList;
    this.monthTab = monthTab;
    this.monthTitle = monthTitle;
    this.nextButton = nextButton;
    this.previousButton = previousButton;
    this.root = root;
    this.trendChart = trendChart;
    this.yearTab = yearTab;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater creates no LayoutParams for the root, so its layout_ attributes
   * apply only once the caller attaches it to a container.
   */
  @NonNull
  public static ActivityBodyMeasureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBodyMeasureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded, because passing true would make inflate return parent
    // instead of the new root. The parent still supplies LayoutParams for the root.
    View root = inflater.inflate(R.layout.activity_body_measure, parent, false);
    // Requires a non-null parent whenever attachToParent is true; addView on null throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBodyMeasureBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported below.
    int id;
    missingId: {
      // Assigned before each lookup so that the code after the block names exactly the view that
      // was not found.
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bodyFigure;
      // findChildViewById is generic, so the cast to BodyMeasureFigureView happens at this
      // assignment. A layout element of another class under this id throws ClassCastException, not
      // the missing-view error.
      BodyMeasureFigureView bodyFigure = ViewBindings.findChildViewById(rootView, id);
      if (bodyFigure == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.genderSwitchButton;
      TextView genderSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (genderSwitchButton == null) {
        break missingId;
      }

      id = R.id.historyList;
      BodyMeasureHistoryView historyList = ViewBindings.findChildViewById(rootView, id);
      if (historyList == null) {
        break missingId;
      }

      id = R.id.monthTab;
      TextView monthTab = ViewBindings.findChildViewById(rootView, id);
      if (monthTab == null) {
        break missingId;
      }

      id = R.id.monthTitle;
      TextView monthTitle = ViewBindings.findChildViewById(rootView, id);
      if (monthTitle == null) {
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

      // Not a lookup: the root is bound by casting rootView, in alphabetical position between
      // previousButton and trendChart to match the constructor's parameter order. A root of
      // another class throws ClassCastException here, before trendChart and yearTab are checked.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      id = R.id.trendChart;
      BodyMeasureTrendView trendChart = ViewBindings.findChildViewById(rootView, id);
      if (trendChart == null) {
        break missingId;
      }

      id = R.id.yearTab;
      TextView yearTab = ViewBindings.findChildViewById(rootView, id);
      if (yearTab == null) {
        break missingId;
      }

      return new ActivityBodyMeasureBinding((CoordinatorLayout) rootView, backButton, bodyFigure,
          contentScroll, genderSwitchButton, historyList, monthTab, monthTitle, nextButton,
          previousButton, root, trendChart, yearTab);
    }
    // getResourceName yields the full package:type/name form, so a missing chart produces a
    // message ending in :id/trendChart.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
