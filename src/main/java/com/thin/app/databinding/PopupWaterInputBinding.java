/*
 * Gives typed access to the popup_water_input layout: a ConstraintLayout root holding an EditText
 * for the amount, a LinearLayout with an icon and a name, two image or text controls, and title
 * and unit text views. inflate creates the layout and always hands it to bind, which can also wrap
 * a view inflated elsewhere. bind looks up the eight children by id in a fixed order. It builds
 * the holder only when all are found, so every public field of a returned holder is non-null.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupWaterInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The only editable field in this binding; the amount typed here is read from it outside this
   * class.
   */
  @NonNull
  public final EditText amountInput;

  /**
   * A LinearLayout found by id. beverageInputIcon and beverageInputName are looked up separately
   * under the root, not through this view.
   */
  @NonNull
  public final LinearLayout beverageInput;

  @NonNull
  public final ImageView beverageInputIcon;

  @NonNull
  public final TextView beverageInputName;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView confirmButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView unitText;

  private PopupWaterInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText amountInput, @NonNull LinearLayout beverageInput,
      @NonNull ImageView beverageInputIcon, @NonNull TextView beverageInputName,
      @NonNull ImageView closeButton, @NonNull TextView confirmButton, @NonNull TextView titleText,
      @NonNull TextView unitText) {
    this.rootView = rootView;
    this.amountInput = amountInput;
    this.beverageInput = beverageInput;
    this.beverageInputIcon = beverageInputIcon;
    this.beverageInputName = beverageInputName;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.titleText = titleText;
    this.unitText = unitText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWaterInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWaterInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so bind always gets the popup root rather than the
    // parent.
    View root = inflater.inflate(R.layout.popup_water_input, parent, false);
    if (attachToParent) {
      // NullPointerException here if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWaterInputBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // The lookup order runs from amountInput through unitText. For example, with both closeButton
    // and titleText absent, closeButton is reported.
    missingId: {
      id = R.id.amountInput;
      // If a view with this id exists but is not an EditText, the assignment throws
      // ClassCastException instead of taking the missing-view path.
      EditText amountInput = ViewBindings.findChildViewById(rootView, id);
      if (amountInput == null) {
        break missingId;
      }

      id = R.id.beverageInput;
      LinearLayout beverageInput = ViewBindings.findChildViewById(rootView, id);
      if (beverageInput == null) {
        break missingId;
      }

      id = R.id.beverageInputIcon;
      ImageView beverageInputIcon = ViewBindings.findChildViewById(rootView, id);
      if (beverageInputIcon == null) {
        break missingId;
      }

      id = R.id.beverageInputName;
      TextView beverageInputName = ViewBindings.findChildViewById(rootView, id);
      if (beverageInputName == null) {
        break missingId;
      }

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

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.unitText;
      TextView unitText = ViewBindings.findChildViewById(rootView, id);
      if (unitText == null) {
        break missingId;
      }

      // The root is cast only after all eight lookups succeed. A root that is not a
      // ConstraintLayout is therefore detected here.
      return new PopupWaterInputBinding((ConstraintLayout) rootView, amountInput, beverageInput,
          beverageInputIcon, beverageInputName, closeButton, confirmButton, titleText, unitText);
    }
    // Gives the full package:type/entry resource name of the first failed id, so the exception
    // names the layout child that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
