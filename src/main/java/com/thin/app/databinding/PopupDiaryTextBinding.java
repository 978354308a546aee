/*
 * Binds the popup_diary_text layout: a LinearLayout root with an EditText for input, cancel,
 * colour and confirm ImageViews, and clear, handwritten and system TextViews. inflate builds the
 * tree and passes its root to bind. bind resolves all seven descendants by id and throws before
 * construction if any is absent, so the public fields are always populated. No state is kept
 * beyond these final references.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupDiaryTextBinding implements ViewBinding {
  /**
   * This is the LinearLayout returned by getRoot; the public fields are views found by id beneath
   * it, not the root itself.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView textCancel;

  @NonNull
  public final TextView textClear;

  @NonNull
  public final ImageView textColor;

  @NonNull
  public final ImageView textConfirm;

  @NonNull
  public final TextView textHandwritten;

  @NonNull
  public final EditText textInput;

  @NonNull
  public final TextView textSystem;

  private PopupDiaryTextBinding(@NonNull LinearLayout rootView, @NonNull ImageView textCancel,
      @NonNull TextView textClear, @NonNull ImageView textColor, @NonNull ImageView textConfirm,
      @NonNull TextView textHandwritten, @NonNull EditText textInput,
      @NonNull TextView textSystem) {
    this.rootView = rootView;
    this.textCancel = textCancel;
    this.textClear = textClear;
    this.textColor = textColor;
    this.textConfirm = textConfirm;
    this.textHandwritten = textHandwritten;
    this.textInput = textInput;
    this.textSystem = textSystem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupDiaryTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attach, so the caller must add getRoot
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupDiaryTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater, so the returned View is the layout root even when
    // attaching; attachToParent is honoured by the addView call that follows.
    View root = inflater.inflate(R.layout.popup_diary_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupDiaryTextBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // Checks run in order from textCancel through textSystem; when several views are missing,
      // only the first in that order is reported.
      id = R.id.textCancel;
      ImageView textCancel = ViewBindings.findChildViewById(rootView, id);
      if (textCancel == null) {
        break missingId;
      }

      id = R.id.textClear;
      TextView textClear = ViewBindings.findChildViewById(rootView, id);
      if (textClear == null) {
        break missingId;
      }

      id = R.id.textColor;
      ImageView textColor = ViewBindings.findChildViewById(rootView, id);
      if (textColor == null) {
        break missingId;
      }

      id = R.id.textConfirm;
      ImageView textConfirm = ViewBindings.findChildViewById(rootView, id);
      if (textConfirm == null) {
        break missingId;
      }

      id = R.id.textHandwritten;
      TextView textHandwritten = ViewBindings.findChildViewById(rootView, id);
      if (textHandwritten == null) {
        break missingId;
      }

      id = R.id.textInput;
      EditText textInput = ViewBindings.findChildViewById(rootView, id);
      if (textInput == null) {
        break missingId;
      }

      id = R.id.textSystem;
      TextView textSystem = ViewBindings.findChildViewById(rootView, id);
      if (textSystem == null) {
        break missingId;
      }

      // Casting the root to LinearLayout fails with ClassCastException if the layout root is
      // changed to another type without updating this class.
      return new PopupDiaryTextBinding((LinearLayout) rootView, textCancel, textClear, textColor,
          textConfirm, textHandwritten, textInput, textSystem);
    }
    // Example: if textColor is missing, id still holds R.id.textColor here, and its resource name
    // ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
