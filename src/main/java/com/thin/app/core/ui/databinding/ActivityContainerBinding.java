/*
 * Binds activity_container, whose only bound view is its FrameLayout root. That root serves both
 * as getRoot() and as fragmentContainer, so bind does no child lookups and only fails on a null
 * rootView or a root of another type.
 */
package com.thin.app.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.thin.app.core.ui.R;

@SuppressWarnings("all")
public final class ActivityContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  private ActivityContainerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the caller must add getRoot() to a hierarchy itself. With true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.activity_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContainerBinding bind(@NonNull View rootView) {
    // This explicit check stands in for the missing-view path the other bindings use, since no
    // lookup here would otherwise catch a null root. The message names the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields end up referencing the same FrameLayout. The cast throws ClassCastException if
    // the layout root is another type.
    FrameLayout fragmentContainer = (FrameLayout) rootView;

    return new ActivityContainerBinding((FrameLayout) rootView, fragmentContainer);
  }
}
