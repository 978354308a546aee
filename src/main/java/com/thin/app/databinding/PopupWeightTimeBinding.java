/*
 * Gives typed access to the popup_weight_time layout: close and confirm controls, a title, three
 * NumberPickers, their two containers and a highlight view. Every inflate path ends in bind. bind
 * finds all nine ids under a ConstraintLayout root before it constructs the object and throws at
 * the first one that is absent, so every field of a returned binding is non-null.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupWeightTimeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView confirmButton;

  @NonNull
  public final NumberPicker datePicker;

  @NonNull
  public final NumberPicker hourPicker;

  @NonNull
  public final NumberPicker minutePicker;

  /**
   * Found among the root's descendants, so this nested ConstraintLayout is a different view from
   * the one getRoot returns.
   */
  @NonNull
  public final ConstraintLayout pickerArea;

  @NonNull
  public final LinearLayout pickerRow;

  /**
   * Declared as plain View, so whatever view class the layout puts at this id is accepted without
   * a cast failure.
   */
  @NonNull
  public final View selectionHighlight;

  @NonNull
  public final TextView titleText;

  private PopupWeightTimeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeButton,
      @NonNull TextView confirmButton, @NonNull NumberPicker datePicker,
      @NonNull NumberPicker hourPicker, @NonNull NumberPicker minutePicker,
      @NonNull ConstraintLayout pickerArea, @NonNull LinearLayout pickerRow,
      @NonNull View selectionHighlight, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.datePicker = datePicker;
    this.hourPicker = hourPicker;
    this.minutePicker = minutePicker;
    this.pickerArea = pickerArea;
    this.pickerRow = pickerRow;
    this.selectionHighlight = selectionHighlight;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWeightTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWeightTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the inflater returns the layout root itself rather than
    // parent, and that root is what bind needs. parent is still passed so the root gets layout
    // parameters of the parent's type.
    View root = inflater.inflate(R.layout.popup_weight_time, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order of lookups decides which id is reported. If datePicker is present but both
   * hourPicker and minutePicker are missing, only hourPicker is named, because the block is left
   * at the first failure.
   */
  @NonNull
  public static PopupWeightTimeBinding bind(@NonNull View rootView) {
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

      id = R.id.datePicker;
      NumberPicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.hourPicker;
      NumberPicker hourPicker = ViewBindings.findChildViewById(rootView, id);
      if (hourPicker == null) {
        break missingId;
      }

      id = R.id.minutePicker;
      NumberPicker minutePicker = ViewBindings.findChildViewById(rootView, id);
      if (minutePicker == null) {
        break missingId;
      }

      id = R.id.pickerArea;
      ConstraintLayout pickerArea = ViewBindings.findChildViewById(rootView, id);
      if (pickerArea == null) {
        break missingId;
      }

      id = R.id.pickerRow;
      LinearLayout pickerRow = ViewBindings.findChildViewById(rootView, id);
      if (pickerRow == null) {
        break missingId;
      }

      id = R.id.selectionHighlight;
      View selectionHighlight = ViewBindings.findChildViewById(rootView, id);
      if (selectionHighlight == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all nine views were found. The cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new PopupWeightTimeBinding((ConstraintLayout) rootView, closeButton, confirmButton,
          datePicker, hourPicker, minutePicker, pickerArea, pickerRow, selectionHighlight,
          titleText);
    }
    // getResourceName gives the package:type/entry form of the id, so the message names the view,
    // for example ending in id/hourPicker.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
