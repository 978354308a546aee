/*
 * Gives typed access to the views of popup_common_confirm: a ConstraintLayout root holding a card
 * ConstraintLayout, title and content texts, and cancel and confirm TextViews. Callers either
 * inflate or bind, and both routes end in bind. bind requires all five children before the private
 * constructor runs, so every public field is non-null once an instance exists.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupCommonConfirmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final ConstraintLayout cardRoot;

  @NonNull
  public final TextView confirmButton;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView titleText;

  /**
   * All five children are assigned once and never change, so holders can keep reading the fields
   * for as long as they keep the binding.
   */
  private PopupCommonConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cancelButton, @NonNull ConstraintLayout cardRoot,
      @NonNull TextView confirmButton, @NonNull TextView contentText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.cardRoot = cardRoot;
    this.confirmButton = confirmButton;
    this.contentText = contentText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupCommonConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for a detached root; layout parameters declared on the root are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupCommonConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation rather than forwarded. This way bind
    // always receives the inflated root itself, which an attaching inflate would replace with the
    // parent.
    View root = inflater.inflate(R.layout.popup_common_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupCommonConfirmBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // Children are checked in alphabetical order of id name, which fixes which id the exception
      // names when several are missing; cancelButton is reported first.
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

      id = R.id.contentText;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new PopupCommonConfirmBinding((ConstraintLayout) rootView, cancelButton, cardRoot,
          confirmButton, contentText, titleText);
    }
    // getResourceName turns the numeric id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
