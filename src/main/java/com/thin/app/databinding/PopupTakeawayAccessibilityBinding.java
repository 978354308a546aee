/*
 * Gives typed access to the root and four text views of the popup_takeaway_accessibility layout,
 * so callers skip repeated lookups. Both inflate methods end in bind, and bind can also be called
 * directly on a view that is already inflated. bind looks up each child by id in a fixed order. It
 * builds the holder only when every child is present; otherwise it fails naming the first absent
 * id.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupTakeawayAccessibilityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, because bind casts the root into this field. It is never
   * looked up by id, so it can never be reported as missing.
   */
  @NonNull
  public final LinearLayout takeawayAccessibilityPanel;

  @NonNull
  public final TextView takeawayAccessibilitySettings;

  @NonNull
  public final TextView takeawayAccessibilityStepOne;

  @NonNull
  public final TextView takeawayAccessibilityStepOneText;

  @NonNull
  public final TextView takeawayAccessibilityStepTwo;

  private PopupTakeawayAccessibilityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout takeawayAccessibilityPanel,
      @NonNull TextView takeawayAccessibilitySettings, @NonNull TextView takeawayAccessibilityStepOne,
      @NonNull TextView takeawayAccessibilityStepOneText,
      @NonNull TextView takeawayAccessibilityStepTwo) {
    this.rootView = rootView;
    this.takeawayAccessibilityPanel = takeawayAccessibilityPanel;
    this.takeawayAccessibilitySettings = takeawayAccessibilitySettings;
    this.takeawayAccessibilityStepOne = takeawayAccessibilityStepOne;
    this.takeawayAccessibilityStepOneText = takeawayAccessibilityStepOneText;
    this.takeawayAccessibilityStepTwo = takeawayAccessibilityStepTwo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupTakeawayAccessibilityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater cannot create layout params for the root, so the root's own
    // layout_ attributes take no effect until a parent is found for it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupTakeawayAccessibilityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand below. That way the
    // view passed to bind is the inflated layout root, never the parent.
    View root = inflater.inflate(R.layout.popup_takeaway_accessibility, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupTakeawayAccessibilityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Throws ClassCastException before any id is checked if the view handed to bind is not a
      // LinearLayout.
      LinearLayout takeawayAccessibilityPanel = (LinearLayout) rootView;

      id = R.id.takeawayAccessibilitySettings;
      TextView takeawayAccessibilitySettings = ViewBindings.findChildViewById(rootView, id);
      if (takeawayAccessibilitySettings == null) {
        break missingId;
      }

      id = R.id.takeawayAccessibilityStepOne;
      TextView takeawayAccessibilityStepOne = ViewBindings.findChildViewById(rootView, id);
      if (takeawayAccessibilityStepOne == null) {
        break missingId;
      }

      id = R.id.takeawayAccessibilityStepOneText;
      TextView takeawayAccessibilityStepOneText = ViewBindings.findChildViewById(rootView, id);
      if (takeawayAccessibilityStepOneText == null) {
        break missingId;
      }

      id = R.id.takeawayAccessibilityStepTwo;
      TextView takeawayAccessibilityStepTwo = ViewBindings.findChildViewById(rootView, id);
      if (takeawayAccessibilityStepTwo == null) {
        break missingId;
      }

      return new PopupTakeawayAccessibilityBinding((LinearLayout) rootView,
          takeawayAccessibilityPanel, takeawayAccessibilitySettings, takeawayAccessibilityStepOne,
          takeawayAccessibilityStepOneText, takeawayAccessibilityStepTwo);
    }
    // Turns the numeric id into its full resource name, one ending in
    // id/takeawayAccessibilityStepOne for example. If StepOne and StepTwo are both absent, only
    // StepOne is named, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
