/*
 * Binds the text-entry popup, which holds a description EditText, close and confirm icons and a
 * loading overlay with its image, and exposes each as a final field. Inflation always runs through
 * bind, which checks for all six views in order before the private constructor runs, so no field
 * of a built instance is null. A missing view raises a NullPointerException that names its id, and
 * the root must be a ConstraintLayout.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupFoodTextRecognitionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The two icons and the title sit beside the input, while textRecognitionLoading and its image
   * form a separate overlay; this binding only holds them and sets none of their visibility.
   */
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView confirmButton;

  @NonNull
  public final EditText foodDescriptionInput;

  @NonNull
  public final FrameLayout textRecognitionLoading;

  @NonNull
  public final ImageView textRecognitionLoadingImage;

  @NonNull
  public final TextView titleText;

  private PopupFoodTextRecognitionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull ImageView confirmButton,
      @NonNull EditText foodDescriptionInput, @NonNull FrameLayout textRecognitionLoading,
      @NonNull ImageView textRecognitionLoadingImage, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.foodDescriptionInput = foodDescriptionInput;
    this.textRecognitionLoading = textRecognitionLoading;
    this.textRecognitionLoadingImage = textRecognitionLoadingImage;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFoodTextRecognitionBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root with no parent layout params; the caller is responsible for adding it
    // to a container or dialog.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFoodTextRecognitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then adding by hand keeps root as the layout's own
    // top view, which bind needs to cast; attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.popup_food_text_recognition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFoodTextRecognitionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Views are checked in this order and the search stops at the first null, so only that
      // view's id reaches the error even if later views are missing too.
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

      id = R.id.foodDescriptionInput;
      EditText foodDescriptionInput = ViewBindings.findChildViewById(rootView, id);
      if (foodDescriptionInput == null) {
        break missingId;
      }

      id = R.id.textRecognitionLoading;
      FrameLayout textRecognitionLoading = ViewBindings.findChildViewById(rootView, id);
      if (textRecognitionLoading == null) {
        break missingId;
      }

      id = R.id.textRecognitionLoadingImage;
      ImageView textRecognitionLoadingImage = ViewBindings.findChildViewById(rootView, id);
      if (textRecognitionLoadingImage == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes last, so it only fails once every child has been found.
      return new PopupFoodTextRecognitionBinding((ConstraintLayout) rootView, closeButton,
          confirmButton, foodDescriptionInput, textRecognitionLoading, textRecognitionLoadingImage,
          titleText);
    }
    // If only the loading image is missing, id is R.id.textRecognitionLoadingImage here and the
    // message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
