/*
 * Binds the nickname edit popup: a root ConstraintLayout containing a card with the input field, a
 * character count, a title and cancel and confirm buttons, each exposed as a final field. bind
 * checks all six children in order and builds the binding only when every one is found, so no
 * field is null on an instance. A missing view raises a NullPointerException naming its id, and
 * the root must be a ConstraintLayout.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupNicknameEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelButton;

  /**
   * A child found by id under the root, so it is a separate view from rootView even though both
   * are ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout cardRoot;

  @NonNull
  public final TextView confirmButton;

  /**
   * Held separately from the input; nothing here updates it as the input text changes.
   */
  @NonNull
  public final TextView nicknameCount;

  @NonNull
  public final EditText nicknameInput;

  @NonNull
  public final TextView titleText;

  private PopupNicknameEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cancelButton, @NonNull ConstraintLayout cardRoot,
      @NonNull TextView confirmButton, @NonNull TextView nicknameCount,
      @NonNull EditText nicknameInput, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.cardRoot = cardRoot;
    this.confirmButton = confirmButton;
    this.nicknameCount = nicknameCount;
    this.nicknameInput = nicknameInput;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupNicknameEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupNicknameEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the root is added by hand afterwards, so parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.popup_nickname_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupNicknameEditBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The search order decides which id is reported: with cardRoot and nicknameInput both
      // missing, the error names cardRoot.
      id = R.id.cancelButton;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cardRoot;
      ConstraintLayout cardRoot = ViewBindings.findChildViewById(rootView, id);
      if (cardRoot == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.nicknameCount;
      TextView nicknameCount = ViewBindings.findChildViewById(rootView, id);
      if (nicknameCount == null) {
        break missingId;
      }

      id = R.id.nicknameInput;
      EditText nicknameInput = ViewBindings.findChildViewById(rootView, id);
      if (nicknameInput == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root cast comes after all six lookups, so a wrong root type fails with
      // ClassCastException only when every child exists.
      return new PopupNicknameEditBinding((ConstraintLayout) rootView, cancelButton, cardRoot,
          confirmButton, nicknameCount, nicknameInput, titleText);
    }
    // For a missing count view, id is R.id.nicknameCount and the message gives its full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
