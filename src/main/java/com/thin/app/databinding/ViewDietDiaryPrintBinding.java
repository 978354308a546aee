/*
 * Gives typed access to the view_diet_diary_print layout: an intake label, consumed and target
 * texts, a GridLayout named foodGrid, and an emptyState LinearLayout with its own text views. bind
 * needs all eight ids under a ConstraintLayout root and throws naming the first one that is
 * absent, so callers can use every field without null checks. Both inflate overloads finish in
 * bind.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

/**
 * No field here is nullable, so removing any of these views from the layout, even one that is kept
 * hidden, makes bind throw.
 */
public final class ViewDietDiaryPrintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView consumedText;

  @NonNull
  public final TextView emptyAppName;

  @NonNull
  public final TextView emptyDate;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final GridLayout foodGrid;

  @NonNull
  public final TextView intakeLabel;

  @NonNull
  public final TextView targetText;

  private ViewDietDiaryPrintBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView consumedText, @NonNull TextView emptyAppName, @NonNull TextView emptyDate,
      @NonNull LinearLayout emptyState, @NonNull TextView emptyText, @NonNull GridLayout foodGrid,
      @NonNull TextView intakeLabel, @NonNull TextView targetText) {
    this.rootView = rootView;
    this.consumedText = consumedText;
    this.emptyAppName = emptyAppName;
    this.emptyDate = emptyDate;
    this.emptyState = emptyState;
    this.emptyText = emptyText;
    this.foodGrid = foodGrid;
    this.intakeLabel = intakeLabel;
    this.targetText = targetText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDietDiaryPrintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDietDiaryPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so bind receives the ConstraintLayout root and not parent.
    // parent still sets the type of the root's layout parameters.
    View root = inflater.inflate(R.layout.view_diet_diary_print, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDietDiaryPrintBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in a fixed order starting with consumedText. If emptyDate and foodGrid are both
    // missing, emptyDate is reported, because it is checked first.
    missingId: {
      id = R.id.consumedText;
      TextView consumedText = ViewBindings.findChildViewById(rootView, id);
      if (consumedText == null) {
        break missingId;
      }

      id = R.id.emptyAppName;
      TextView emptyAppName = ViewBindings.findChildViewById(rootView, id);
      if (emptyAppName == null) {
        break missingId;
      }

      id = R.id.emptyDate;
      TextView emptyDate = ViewBindings.findChildViewById(rootView, id);
      if (emptyDate == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.foodGrid;
      GridLayout foodGrid = ViewBindings.findChildViewById(rootView, id);
      if (foodGrid == null) {
        break missingId;
      }

      id = R.id.intakeLabel;
      TextView intakeLabel = ViewBindings.findChildViewById(rootView, id);
      if (intakeLabel == null) {
        break missingId;
      }

      id = R.id.targetText;
      TextView targetText = ViewBindings.findChildViewById(rootView, id);
      if (targetText == null) {
        break missingId;
      }

      // Reached only when all eight views were found. The cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new ViewDietDiaryPrintBinding((ConstraintLayout) rootView, consumedText, emptyAppName,
          emptyDate, emptyState, emptyText, foodGrid, intakeLabel, targetText);
    }
    // getResourceName converts the failed id into its package:type/entry name, for example ending
    // in id/foodGrid, and that name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
