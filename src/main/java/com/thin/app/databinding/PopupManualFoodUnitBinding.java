/*
 * Binds the unit choice popup, which offers gram, pack, piece and portion as TextViews plus a
 * close icon, and exposes each as a final field. bind checks all five in order and constructs only
 * when every one is present, so a caller can use any field without a null check. The first missing
 * view raises a NullPointerException naming its id, and the root must be a ConstraintLayout.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupManualFoodUnitBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  /**
   * The four option fields are plain TextViews; which one is selected is not tracked here and
   * lives with whoever handles their clicks.
   */
  @NonNull
  public final TextView gramOption;

  @NonNull
  public final TextView packOption;

  @NonNull
  public final TextView pieceOption;

  @NonNull
  public final TextView portionOption;

  private PopupManualFoodUnitBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull TextView gramOption, @NonNull TextView packOption,
      @NonNull TextView pieceOption, @NonNull TextView portionOption) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.gramOption = gramOption;
    this.packOption = packOption;
    this.pieceOption = pieceOption;
    this.portionOption = portionOption;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupManualFoodUnitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupManualFoodUnitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand so bind receives the layout's top view; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.popup_manual_food_unit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupManualFoodUnitBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Only the first missing view is reported: if gramOption and portionOption are both absent,
      // the error names gramOption.
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.gramOption;
      TextView gramOption = ViewBindings.findChildViewById(rootView, id);
      if (gramOption == null) {
        break missingId;
      }

      id = R.id.packOption;
      TextView packOption = ViewBindings.findChildViewById(rootView, id);
      if (packOption == null) {
        break missingId;
      }

      id = R.id.pieceOption;
      TextView pieceOption = ViewBindings.findChildViewById(rootView, id);
      if (pieceOption == null) {
        break missingId;
      }

      id = R.id.portionOption;
      TextView portionOption = ViewBindings.findChildViewById(rootView, id);
      if (portionOption == null) {
        break missingId;
      }

      // The ConstraintLayout cast is the last step, so it only fails once all five views exist.
      return new PopupManualFoodUnitBinding((ConstraintLayout) rootView, closeButton, gramOption,
          packOption, pieceOption, portionOption);
    }
    // Here id is the value of the failed lookup, for example R.id.pieceOption, and its resource
    // name becomes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
