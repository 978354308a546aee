/*
 * Gives typed access to every view in the popup_weight_edit layout through final fields, so
 * callers need no findViewById calls of their own. Both inflate overloads end in bind, and callers
 * can also pass bind a tree they inflated elsewhere. bind looks up fourteen child ids under a
 * ConstraintLayout root and builds the object only when all of them are found. Otherwise it
 * throws, so any binding that exists holds only non-null views.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.kindspop.WeightEditRulerView;

/**
 * Instances are immutable: every view is fixed at construction, and because the constructor is
 * private, bind is the only code that creates one.
 */
public final class PopupWeightEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView confirmButton;

  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final ImageView editTimeButton;

  @NonNull
  public final CheckBox recalculateCalories;

  @NonNull
  public final LinearLayout timeRow;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView unitJin;

  @NonNull
  public final TextView unitKilogram;

  @NonNull
  public final TextView unitPound;

  @NonNull
  public final LinearLayout unitSelector;

  /**
   * findChildViewById is generic, so a view of a different class at this id fails with
   * ClassCastException at the assignment in bind, not at the null check.
   */
  @NonNull
  public final WeightEditRulerView weightRuler;

  @NonNull
  public final TextView weightUnit;

  @NonNull
  public final TextView weightValue;

  private PopupWeightEditBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeButton,
      @NonNull TextView confirmButton, @NonNull LinearLayout deleteButton,
      @NonNull ImageView editTimeButton, @NonNull CheckBox recalculateCalories,
      @NonNull LinearLayout timeRow, @NonNull TextView timeText, @NonNull TextView unitJin,
      @NonNull TextView unitKilogram, @NonNull TextView unitPound,
      @NonNull LinearLayout unitSelector, @NonNull WeightEditRulerView weightRuler,
      @NonNull TextView weightUnit, @NonNull TextView weightValue) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.deleteButton = deleteButton;
    this.editTimeButton = editTimeButton;
    this.recalculateCalories = recalculateCalories;
    this.timeRow = timeRow;
    this.timeText = timeText;
    this.unitJin = unitJin;
    this.unitKilogram = unitKilogram;
    this.unitPound = unitPound;
    this.unitSelector = unitSelector;
    this.weightRuler = weightRuler;
    this.weightUnit = weightUnit;
    this.weightValue = weightValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWeightEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWeightEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attachToParent is true, but still gets parent
    // so it can build layout parameters of the parent's type. Attaching with the inflater would
    // make it return the parent, and bind would then receive the wrong view.
    View root = inflater.inflate(R.layout.popup_weight_edit, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in a fixed order from closeButton to weightValue, and id is overwritten before
   * each one. If every view through unitSelector is present but weightRuler is absent, id holds
   * the weightRuler id when the block is left. rootView must be this layout's ConstraintLayout
   * root.
   */
  @NonNull
  public static PopupWeightEditBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      LinearLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.editTimeButton;
      ImageView editTimeButton = ViewBindings.findChildViewById(rootView, id);
      if (editTimeButton == null) {
        break missingId;
      }

      id = R.id.recalculateCalories;
      CheckBox recalculateCalories = ViewBindings.findChildViewById(rootView, id);
      if (recalculateCalories == null) {
        break missingId;
      }

      id = R.id.timeRow;
      LinearLayout timeRow = ViewBindings.findChildViewById(rootView, id);
      if (timeRow == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.unitJin;
      TextView unitJin = ViewBindings.findChildViewById(rootView, id);
      if (unitJin == null) {
        break missingId;
      }

      id = R.id.unitKilogram;
      TextView unitKilogram = ViewBindings.findChildViewById(rootView, id);
      if (unitKilogram == null) {
        break missingId;
      }

      id = R.id.unitPound;
      TextView unitPound = ViewBindings.findChildViewById(rootView, id);
      if (unitPound == null) {
        break missingId;
      }

      id = R.id.unitSelector;
      LinearLayout unitSelector = ViewBindings.findChildViewById(rootView, id);
      if (unitSelector == null) {
        break missingId;
      }

      id = R.id.weightRuler;
      WeightEditRulerView weightRuler = ViewBindings.findChildViewById(rootView, id);
      if (weightRuler == null) {
        break missingId;
      }

      id = R.id.weightUnit;
      TextView weightUnit = ViewBindings.findChildViewById(rootView, id);
      if (weightUnit == null) {
        break missingId;
      }

      id = R.id.weightValue;
      TextView weightValue = ViewBindings.findChildViewById(rootView, id);
      if (weightValue == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups returned non-null. The cast throws
      // ClassCastException if rootView is not a ConstraintLayout, for example when bind is given a
      // child view instead of the root.
      return new PopupWeightEditBinding((ConstraintLayout) rootView, closeButton, confirmButton,
          deleteButton, editTimeButton, recalculateCalories, timeRow, timeText, unitJin, unitKilogram,
          unitPound, unitSelector, weightRuler, weightUnit, weightValue);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message ends
    // in something like id/weightRuler. Throwing here means a half-filled binding is never
    // returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
