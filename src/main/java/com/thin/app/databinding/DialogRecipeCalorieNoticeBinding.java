/*
 * Binds the dialog_recipe_calorie_notice layout: a FrameLayout root with a title, description,
 * bullet text, two images, a close view and an action view. inflate creates the view tree and bind
 * resolves the seven children in alphabetical order. Only a complete set reaches the private
 * constructor; the first missing id raises a NullPointerException that names it.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class DialogRecipeCalorieNoticeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as TextView, so the layout element with this id must be a TextView or a subclass of
   * it.
   */
  @NonNull
  public final TextView actionButton;

  @NonNull
  public final TextView bulletText;

  /**
   * Typed as ImageView here, unlike the TextView action view, so the same click handling code
   * needs a different receiver type.
   */
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ImageView illustration;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView topIcon;

  private DialogRecipeCalorieNoticeBinding(@NonNull FrameLayout rootView,
      @NonNull TextView actionButton, @NonNull TextView bulletText,
      @NonNull ImageView closeButton, @NonNull TextView descriptionText,
      @NonNull ImageView illustration, @NonNull TextView titleText, @NonNull ImageView topIcon) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.bulletText = bulletText;
    this.closeButton = closeButton;
    this.descriptionText = descriptionText;
    this.illustration = illustration;
    this.titleText = titleText;
    this.topIcon = topIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecipeCalorieNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root FrameLayout loses its XML layout_ attributes, as LayoutInflater
    // has no parent to build LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecipeCalorieNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept detached so that bind receives the FrameLayout root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_recipe_calorie_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Adding to the parent has already happened by now, so a failure in bind leaves the view
    // attached to the parent even though no binding is returned.
    return bind(root);
  }

  @NonNull
  public static DialogRecipeCalorieNoticeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // actionButton is first in the lookup order. If actionButton and topIcon are both absent,
      // the error reports actionButton.
      id = R.id.actionButton;
      TextView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.bulletText;
      TextView bulletText = ViewBindings.findChildViewById(rootView, id);
      if (bulletText == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.illustration;
      ImageView illustration = ViewBindings.findChildViewById(rootView, id);
      if (illustration == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.topIcon;
      // Last lookup; when only topIcon is absent, id equals R.id.topIcon at the throw.
      ImageView topIcon = ViewBindings.findChildViewById(rootView, id);
      if (topIcon == null) {
        break missingId;
      }

      // The cast is done only after all children were found, so a layout whose root is not a
      // FrameLayout but which lacks a child reports the missing child, not a ClassCastException.
      return new DialogRecipeCalorieNoticeBinding((FrameLayout) rootView, actionButton, bulletText,
          closeButton, descriptionText, illustration, titleText, topIcon);
    }
    // The shared id variable identifies the failing lookup, and getResourceName renders it as
    // package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
