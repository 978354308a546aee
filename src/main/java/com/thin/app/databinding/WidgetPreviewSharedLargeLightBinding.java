/*
 * Binds the widget_preview_shared_large_light layout, where the root view is a single ImageView
 * and nothing else is looked up. The inflate overloads inflate that layout and call bind, which
 * validates and casts the root into the holder.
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

public final class WidgetPreviewSharedLargeLightBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private WidgetPreviewSharedLargeLightBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetPreviewSharedLargeLightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetPreviewSharedLargeLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is asked not to attach; attaching happens manually below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.widget_preview_shared_large_light, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetPreviewSharedLargeLightBinding bind(@NonNull View rootView) {
    // A null root fails immediately with the message "rootView", rather than storing null behind a
    // non-null getRoot.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This cast throws ClassCastException if the layout's root is not an ImageView.
    return new WidgetPreviewSharedLargeLightBinding((ImageView) rootView);
  }
}
