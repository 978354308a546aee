/*
 * Binds the lock period popup, whose root FrameLayout is also its single content view, so
 * lockPeriodContent and getRoot refer to one object and bind needs no id lookups.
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

public final class PopupLockPeriodBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout lockPeriodContent;

  private PopupLockPeriodBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout lockPeriodContent) {
    this.rootView = rootView;
    this.lockPeriodContent = lockPeriodContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupLockPeriodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupLockPeriodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and then added by hand so bind gets the layout's top view; a
    // true attachToParent with a null parent throws.
    View root = inflater.inflate(R.layout.popup_lock_period, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupLockPeriodBinding bind(@NonNull View rootView) {
    // No lookup runs below, so a null root is caught here and reported with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast is the only type check: a root that is not a FrameLayout throws ClassCastException
    // here.
    FrameLayout lockPeriodContent = (FrameLayout) rootView;

    return new PopupLockPeriodBinding((FrameLayout) rootView, lockPeriodContent);
  }
}
