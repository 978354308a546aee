/*
 * Holds the six views of popup_calorie_share_intro in typed fields under a ConstraintLayout root:
 * two image views used as a close control and an illustration, a badge image, and three text views
 * including a confirm control. Both inflate overloads create the root and pass it to bind, which
 * finds all six children or throws, naming the first missing id.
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

public final class PopupCalorieShareIntroBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  /**
   * Typed TextView, so any TextView or subclass with this id satisfies the lookup.
   */
  @NonNull
  public final TextView confirmButton;

  @NonNull
  public final ImageView illustrationImage;

  @NonNull
  public final ImageView newFeatureBadge;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  private PopupCalorieShareIntroBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull TextView confirmButton,
      @NonNull ImageView illustrationImage, @NonNull ImageView newFeatureBadge,
      @NonNull TextView subtitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.illustrationImage = illustrationImage;
    this.newFeatureBadge = newFeatureBadge;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupCalorieShareIntroBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's XML layout params are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupCalorieShareIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is kept out of the inflater call so that bind always receives the popup root
    // rather than the parent.
    View root = inflater.inflate(R.layout.popup_calorie_share_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupCalorieShareIntroBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // The closeButton id is also used by the invite popup binding. Because the lookup is
      // confined to this rootView, the same id inside another popup does not interfere.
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

      id = R.id.illustrationImage;
      ImageView illustrationImage = ViewBindings.findChildViewById(rootView, id);
      if (illustrationImage == null) {
        break missingId;
      }

      id = R.id.newFeatureBadge;
      ImageView newFeatureBadge = ViewBindings.findChildViewById(rootView, id);
      if (newFeatureBadge == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only with all six views found; the ConstraintLayout cast is the last check before
      // construction.
      return new PopupCalorieShareIntroBinding((ConstraintLayout) rootView, closeButton,
          confirmButton, illustrationImage, newFeatureBadge, subtitleText, titleText);
    }
    // id still holds whichever lookup broke the block, so the message names that single view even
    // if later ones are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
