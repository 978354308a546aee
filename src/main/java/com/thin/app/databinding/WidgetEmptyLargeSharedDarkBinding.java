/*
 * Binds the widget_empty_large_shared_dark layout to typed fields: a FrameLayout root, two avatar
 * ImageViews and three TextViews. Callers either inflate through one of the two inflate overloads
 * or hand an already-inflated view to bind. Every path ends in bind. bind looks up all five
 * children, fails fast with a named ID if any is absent, and otherwise returns a holder whose
 * final fields never change afterwards. Nothing here sets text or images; the holder only exposes
 * the views.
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

public final class WidgetEmptyLargeSharedDarkBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout widgetEmptyRoot;

  @NonNull
  public final ImageView widgetFriendAvatar;

  @NonNull
  public final TextView widgetFriendEmptyState;

  @NonNull
  public final TextView widgetFriendName;

  @NonNull
  public final ImageView widgetSelfAvatar;

  @NonNull
  public final TextView widgetSelfName;

  private WidgetEmptyLargeSharedDarkBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout widgetEmptyRoot, @NonNull ImageView widgetFriendAvatar,
      @NonNull TextView widgetFriendEmptyState, @NonNull TextView widgetFriendName,
      @NonNull ImageView widgetSelfAvatar, @NonNull TextView widgetSelfName) {
    this.rootView = rootView;
    // This holds the same reference as rootView, since bind passes the single cast root for both.
    this.widgetEmptyRoot = widgetEmptyRoot;
    this.widgetFriendAvatar = widgetFriendAvatar;
    this.widgetFriendEmptyState = widgetFriendEmptyState;
    this.widgetFriendName = widgetFriendName;
    this.widgetSelfAvatar = widgetSelfAvatar;
    this.widgetSelfName = widgetSelfName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEmptyLargeSharedDarkBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from any container and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEmptyLargeSharedDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed to the inflater as false and applied by addView below. The
    // result is the same, but the parent still supplies layout params. A true flag with a null
    // parent throws NullPointerException.
    View root = inflater.inflate(R.layout.widget_empty_large_shared_dark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEmptyLargeSharedDarkBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before searching, and a null result breaks straight out of the
    // block. The throw below therefore names exactly the first absent view in the order friend
    // avatar, empty state, friend name, self avatar, self name.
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

      id = R.id.widgetFriendName;
      TextView widgetFriendName = ViewBindings.findChildViewById(rootView, id);
      if (widgetFriendName == null) {
        break missingId;
      }

      id = R.id.widgetSelfAvatar;
      ImageView widgetSelfAvatar = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfAvatar == null) {
        break missingId;
      }

      id = R.id.widgetSelfName;
      TextView widgetSelfName = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfName == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout; otherwise this cast throws ClassCastException
      // rather than the missing-view error.
      FrameLayout widgetEmptyRoot = (FrameLayout) rootView;

      return new WidgetEmptyLargeSharedDarkBinding((FrameLayout) rootView, widgetEmptyRoot,
          widgetFriendAvatar, widgetFriendEmptyState, widgetFriendName, widgetSelfAvatar,
          widgetSelfName);
    }
    // This is reached only through a break. It converts the failing int ID into its resource name
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
