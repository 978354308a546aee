/*
 * Binds the lock app picker popup, whose root FrameLayout is its only bound view;
 * lockAppPickerContent and getRoot return that same object, so no child lookup takes place.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.thin.app.R;

public final class PopupLockAppPickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout lockAppPickerContent;

  private PopupLockAppPickerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout lockAppPickerContent) {
    this.rootView = rootView;
    this.lockAppPickerContent = lockAppPickerContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupLockAppPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupLockAppPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching by hand after inflating keeps root as the layout's top view; a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.popup_lock_app_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupLockAppPickerBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, this check is the only thing that rejects a null root, and it
    // reports rootView as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The content field is the root itself, so a root that is not a FrameLayout fails here with
    // ClassCastException.
    FrameLayout lockAppPickerContent = (FrameLayout) rootView;

    return new PopupLockAppPickerBinding((FrameLayout) rootView, lockAppPickerContent);
  }
}
