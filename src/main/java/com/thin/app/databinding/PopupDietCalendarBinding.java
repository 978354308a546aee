/*
 * Gives typed access to the popup_diet_calendar views. The LinearLayout root contains a month
 * label, previous and next ImageViews, a LinearLayout of weekday headers, a GridLayout for the
 * days, a status text, and cancel and confirm ImageViews. Callers get a binding only through
 * inflate or bind. bind looks up all eight descendants and the private constructor stores them
 * once, so code using the binding can rely on each field being present without null checks.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupDietCalendarBinding implements ViewBinding {
  /**
   * Root of the inflated tree and the value returned by getRoot; all eight public fields are views
   * beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView calendarCancel;

  @NonNull
  public final ImageView calendarConfirm;

  @NonNull
  public final GridLayout calendarGrid;

  @NonNull
  public final TextView calendarMonth;

  @NonNull
  public final ImageView calendarNext;

  @NonNull
  public final ImageView calendarPrevious;

  @NonNull
  public final TextView calendarStatus;

  @NonNull
  public final LinearLayout calendarWeekdays;

  private PopupDietCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView calendarCancel, @NonNull ImageView calendarConfirm,
      @NonNull GridLayout calendarGrid, @NonNull TextView calendarMonth,
      @NonNull ImageView calendarNext, @NonNull ImageView calendarPrevious,
      @NonNull TextView calendarStatus, @NonNull LinearLayout calendarWeekdays) {
    this.rootView = rootView;
    this.calendarCancel = calendarCancel;
    this.calendarConfirm = calendarConfirm;
    this.calendarGrid = calendarGrid;
    this.calendarMonth = calendarMonth;
    this.calendarNext = calendarNext;
    this.calendarPrevious = calendarPrevious;
    this.calendarStatus = calendarStatus;
    this.calendarWeekdays = calendarWeekdays;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupDietCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached, with no parent to resolve its layout parameters against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupDietCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater create matching layout parameters while still
    // returning the root itself. bind needs that root because it casts the View to LinearLayout.
    View root = inflater.inflate(R.layout.popup_diet_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupDietCalendarBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // Java allows break out of any labelled block, not only loops, and each break below relies on
    // that to skip straight to the error path.
    missingId: {
      id = R.id.calendarCancel;
      ImageView calendarCancel = ViewBindings.findChildViewById(rootView, id);
      if (calendarCancel == null) {
        break missingId;
      }

      id = R.id.calendarConfirm;
      ImageView calendarConfirm = ViewBindings.findChildViewById(rootView, id);
      if (calendarConfirm == null) {
        break missingId;
      }

      id = R.id.calendarGrid;
      GridLayout calendarGrid = ViewBindings.findChildViewById(rootView, id);
      if (calendarGrid == null) {
        break missingId;
      }

      id = R.id.calendarMonth;
      TextView calendarMonth = ViewBindings.findChildViewById(rootView, id);
      if (calendarMonth == null) {
        break missingId;
      }

      id = R.id.calendarNext;
      ImageView calendarNext = ViewBindings.findChildViewById(rootView, id);
      if (calendarNext == null) {
        break missingId;
      }

      id = R.id.calendarPrevious;
      ImageView calendarPrevious = ViewBindings.findChildViewById(rootView, id);
      if (calendarPrevious == null) {
        break missingId;
      }

      id = R.id.calendarStatus;
      TextView calendarStatus = ViewBindings.findChildViewById(rootView, id);
      if (calendarStatus == null) {
        break missingId;
      }

      id = R.id.calendarWeekdays;
      LinearLayout calendarWeekdays = ViewBindings.findChildViewById(rootView, id);
      if (calendarWeekdays == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the root cast throws ClassCastException if
      // the layout root is not a LinearLayout.
      return new PopupDietCalendarBinding((LinearLayout) rootView, calendarCancel, calendarConfirm,
          calendarGrid, calendarMonth, calendarNext, calendarPrevious, calendarStatus,
          calendarWeekdays);
    }
    // With calendarGrid missing, for instance, the first two lookups pass and the third breaks
    // with id equal to R.id.calendarGrid. That name then appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
