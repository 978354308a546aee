/*
 * Gives typed access to the widget_empty_small_self_dark layout: a FrameLayout root and its self
 * avatar ImageView. Either inflate overload inflates the layout and then hands it to bind. bind
 * requires the avatar child, throws with its resource name if absent, and otherwise returns a
 * holder with final references.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class WidgetEmptySmallSelfDarkBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout widgetEmptyRoot;

  @NonNull
  public final ImageView widgetSelfAvatar;

  private WidgetEmptySmallSelfDarkBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout widgetEmptyRoot, @NonNull ImageView widgetSelfAvatar) {
    this.rootView = rootView;
    // This is the same view as rootView; bind passes its one cast root for both fields.
    this.widgetEmptyRoot = widgetEmptyRoot;
    this.widgetSelfAvatar = widgetSelfAvatar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEmptySmallSelfDarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEmptySmallSelfDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach; the view is added manually when attachToParent is
    // true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.widget_empty_small_self_dark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEmptySmallSelfDarkBinding bind(@NonNull View rootView) {
    // Only this one view is required. If the lookup returns null, its resource name is put into
    // the NullPointerException raised just below.
    int id = R.id.widgetSelfAvatar;
    ImageView widgetSelfAvatar = ViewBindings.findChildViewById(rootView, id);
    if (widgetSelfAvatar == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // If the root is not a FrameLayout, this cast throws ClassCastException.
    FrameLayout widgetEmptyRoot = (FrameLayout) rootView;

    return new WidgetEmptySmallSelfDarkBinding((FrameLayout) rootView, widgetEmptyRoot,
        widgetSelfAvatar);
  }
}
