/*
 * Gives typed access to the views of the activity_login layout: thirteen found under the root,
 * plus the root itself under a second name. As in the other bindings, inflate inflates the layout
 * and calls bind, and bind either returns a binding with every view present or throws naming the
 * first missing id. Unlike those, one field, rootLayout, is not searched for but taken from the
 * argument, so it and getRoot return the same object.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView agreementCheck;

  @NonNull
  public final LinearLayout agreementRow;

  @NonNull
  public final TextView agreementText;

  @NonNull
  public final TextView appNameText;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final TextView guestLastUsedBadge;

  @NonNull
  public final LinearLayout guestLoginButton;

  @NonNull
  public final LinearLayout lastLoginTip;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView phoneLastUsedBadge;

  @NonNull
  public final LinearLayout phoneLoginButton;

  /**
   * Always the same object as rootView, since bind passes the root for both; a change to one is a
   * change to the other.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView taglineText;

  /**
   * Declared as plain View, so any view class under this id satisfies bind's lookup.
   */
  @NonNull
  public final View titleDivider;

  /**
   * Both rootView and rootLayout are passed in, and bind supplies the same view for each.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView agreementCheck,
      @NonNull LinearLayout agreementRow, @NonNull TextView agreementText,
      @NonNull TextView appNameText, @NonNull ImageView backgroundImage,
      @NonNull TextView guestLastUsedBadge, @NonNull LinearLayout guestLoginButton,
      @NonNull LinearLayout lastLoginTip, @NonNull ImageView logoImage,
      @NonNull TextView phoneLastUsedBadge, @NonNull LinearLayout phoneLoginButton,
      @NonNull ConstraintLayout rootLayout, @NonNull TextView taglineText,
      @NonNull View titleDivider) {
    this.rootView = rootView;
    this.agreementCheck = agreementCheck;
    this.agreementRow = agreementRow;
    this.agreementText = agreementText;
    this.appNameText = appNameText;
    this.backgroundImage = backgroundImage;
    this.guestLastUsedBadge = guestLastUsedBadge;
    this.guestLoginButton = guestLoginButton;
    this.lastLoginTip = lastLoginTip;
    this.logoImage = logoImage;
    this.phoneLastUsedBadge = phoneLastUsedBadge;
    this.phoneLoginButton = phoneLoginButton;
    this.rootLayout = rootLayout;
    this.taglineText = taglineText;
    this.titleDivider = titleDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent. The layout is inflated without attaching so
    // that bind gets the layout's own root, and it is only then added to parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The thirteen lookups run in alphabetical field order; the first null leaves the block with
    // id naming that view.
    missingId: {
      id = R.id.agreementCheck;
      ImageView agreementCheck = ViewBindings.findChildViewById(rootView, id);
      if (agreementCheck == null) {
        break missingId;
      }

      id = R.id.agreementRow;
      LinearLayout agreementRow = ViewBindings.findChildViewById(rootView, id);
      if (agreementRow == null) {
        break missingId;
      }

      id = R.id.agreementText;
      TextView agreementText = ViewBindings.findChildViewById(rootView, id);
      if (agreementText == null) {
        break missingId;
      }

      id = R.id.appNameText;
      TextView appNameText = ViewBindings.findChildViewById(rootView, id);
      if (appNameText == null) {
        break missingId;
      }

      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.guestLastUsedBadge;
      TextView guestLastUsedBadge = ViewBindings.findChildViewById(rootView, id);
      if (guestLastUsedBadge == null) {
        break missingId;
      }

      id = R.id.guestLoginButton;
      LinearLayout guestLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (guestLoginButton == null) {
        break missingId;
      }

      id = R.id.lastLoginTip;
      LinearLayout lastLoginTip = ViewBindings.findChildViewById(rootView, id);
      if (lastLoginTip == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.phoneLastUsedBadge;
      TextView phoneLastUsedBadge = ViewBindings.findChildViewById(rootView, id);
      if (phoneLastUsedBadge == null) {
        break missingId;
      }

      id = R.id.phoneLoginButton;
      LinearLayout phoneLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (phoneLoginButton == null) {
        break missingId;
      }

      // Taken straight from the argument instead of searched for, since findChildViewById looks
      // only below the root. The cast sits between lookups, so a root of another type whose
      // taglineText or titleDivider is missing throws ClassCastException here rather than the
      // missing-view error.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.taglineText;
      TextView taglineText = ViewBindings.findChildViewById(rootView, id);
      if (taglineText == null) {
        break missingId;
      }

      // A View-typed lookup cannot fail on class, only on absence.
      id = R.id.titleDivider;
      View titleDivider = ViewBindings.findChildViewById(rootView, id);
      if (titleDivider == null) {
        break missingId;
      }

      // The root cast here cannot fail, as the same object was already cast for rootLayout.
      return new ActivityLoginBinding((ConstraintLayout) rootView, agreementCheck, agreementRow,
          agreementText, appNameText, backgroundImage, guestLastUsedBadge, guestLoginButton,
          lastLoginTip, logoImage, phoneLastUsedBadge, phoneLoginButton, rootLayout, taglineText,
          titleDivider);
    }
    // If, say, agreementCheck is absent, the block is left at the first check with id still
    // R.id.agreementCheck, and the message ends with :id/agreementCheck.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
