/*
 * Inflates the time-picker popup layout and binds its views, giving each one as a final field so
 * callers need no lookups of their own. Both inflate overloads end in bind, which finds ten views
 * by id in a fixed order and only then calls the private constructor, so every instance holds all
 * of them. The first missing view stops the lookups and raises a NullPointerException that names
 * its resource id. The root must be a ConstraintLayout, because bind casts it to that type.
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

public final class PopupFoodResultTimeBinding implements ViewBinding {
  /**
   * Root of the inflated layout; kept private and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView confirmButton;

  @NonNull
  public final NumberPicker datePicker;

  @NonNull
  public final NumberPicker hourPicker;

  @NonNull
  public final NumberPicker minutePicker;

  @NonNull
  public final ConstraintLayout pickerArea;

  @NonNull
  public final LinearLayout pickerLabels;

  @NonNull
  public final LinearLayout pickerRow;

  @NonNull
  public final View selectionHighlight;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so inflate and bind are the only ways to get an instance, and every field is set
   * exactly once.
   */
  private PopupFoodResultTimeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull ImageView confirmButton,
      @NonNull NumberPicker datePicker, @NonNull NumberPicker hourPicker,
      @NonNull NumberPicker minutePicker, @NonNull ConstraintLayout pickerArea,
      @NonNull LinearLayout pickerLabels, @NonNull LinearLayout pickerRow,
      @NonNull View selectionHighlight, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.datePicker = datePicker;
    this.hourPicker = hourPicker;
    this.minutePicker = minutePicker;
    this.pickerArea = pickerArea;
    this.pickerLabels = pickerLabels;
    this.pickerRow = pickerRow;
    this.selectionHighlight = selectionHighlight;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater builds no layout params from a container and attaches nothing;
   * the caller must add the root to a view or window later.
   */
  @NonNull
  public static PopupFoodResultTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFoodResultTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root, but attaching
    // stays false so bind always gets the layout's own root; when attachToParent is true the
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.popup_food_result_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFoodResultTimeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups stop at the first null, so only the earliest gap is reported: if both
      // confirmButton and titleText are absent, the error names confirmButton.
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      ImageView confirmButton = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.pickerLabels;
      LinearLayout pickerLabels = ViewBindings.findChildViewById(rootView, id);
      if (pickerLabels == null) {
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

      // The root is cast only after all ten lookups succeed, so a root that is not a
      // ConstraintLayout fails with ClassCastException rather than with a missing-view error.
      return new PopupFoodResultTimeBinding((ConstraintLayout) rootView, closeButton, confirmButton,
          datePicker, hourPicker, minutePicker, pickerArea, pickerLabels, pickerRow,
          selectionHighlight, titleText);
    }
    // id still holds the value set just before the break, so a missing hour picker gives a message
    // like Missing required view with ID: com.thin.app:id/hourPicker.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
