/*
 * Exposes the widget_empty_medium_shared_dark layout as typed fields: a FrameLayout root, the
 * friend and self avatar ImageViews and the friend empty-state TextView. Inflating through either
 * overload always ends in bind. bind resolves the three children in a fixed order and throws on
 * the first one absent. It then returns a holder that keeps these references for its lifetime. The
 * holder does not change any view contents.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class WidgetEmptyMediumSharedDarkBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout widgetEmptyRoot;

  @NonNull
  public final ImageView widgetFriendAvatar;

  @NonNull
  public final TextView widgetFriendEmptyState;

  @NonNull
  public final ImageView widgetSelfAvatar;

  private WidgetEmptyMediumSharedDarkBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout widgetEmptyRoot, @NonNull ImageView widgetFriendAvatar,
      @NonNull TextView widgetFriendEmptyState, @NonNull ImageView widgetSelfAvatar) {
    this.rootView = rootView;
    // Both this field and rootView point at the one root view that bind cast to FrameLayout.
    this.widgetEmptyRoot = widgetEmptyRoot;
    this.widgetFriendAvatar = widgetFriendAvatar;
    this.widgetFriendEmptyState = widgetFriendEmptyState;
    this.widgetSelfAvatar = widgetSelfAvatar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEmptyMediumSharedDarkBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the same as inflating with no parent and no attach, so the root has no container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEmptyMediumSharedDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed on to the inflater; the view is added manually below instead.
    // The parent still shapes the layout params. Calling with true and a null parent fails in
    // addView.
    View root = inflater.inflate(R.layout.widget_empty_medium_shared_dark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEmptyMediumSharedDarkBinding bind(@NonNull View rootView) {
    int id;
    // On a failed lookup, control jumps past the return to the throw, with id still set to the ID
    // that was not found. Lookups stop at the first failure, so only that one view is reported.
    missingId: {
      id = R.id.widgetFriendAvatar;
      ImageView widgetFriendAvatar = ViewBindings.findChildViewById(rootView, id);
      if (widgetFriendAvatar == null) {
        break missingId;
      }

      id = R.id.widgetFriendEmptyState;
      TextView widgetFriendEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (widgetFriendEmptyState == null) {
        break missingId;
      }

      id = R.id.widgetSelfAvatar;
      ImageView widgetSelfAvatar = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfAvatar == null) {
        break missingId;
      }

      // If the root is not a FrameLayout, this cast throws ClassCastException.
      FrameLayout widgetEmptyRoot = (FrameLayout) rootView;

      return new WidgetEmptyMediumSharedDarkBinding((FrameLayout) rootView, widgetEmptyRoot,
          widgetFriendAvatar, widgetFriendEmptyState, widgetSelfAvatar);
    }
    // The failing int ID is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
