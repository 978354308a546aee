/*
 * Wraps the widget_preview_shared_large_dark layout, whose root is itself an ImageView with no
 * child views to look up. Both inflate overloads inflate the layout and then pass it to bind,
 * which casts the root and stores it.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.thin.app.R;

public final class WidgetPreviewSharedLargeDarkBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private WidgetPreviewSharedLargeDarkBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetPreviewSharedLargeDarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetPreviewSharedLargeDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done below, so a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_preview_shared_large_dark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetPreviewSharedLargeDarkBinding bind(@NonNull View rootView) {
    // Without this check, a null argument would not fail until a caller used getRoot. With it, a
    // null view is rejected here with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be an ImageView, or this cast throws ClassCastException.
    return new WidgetPreviewSharedLargeDarkBinding((ImageView) rootView);
  }
}
