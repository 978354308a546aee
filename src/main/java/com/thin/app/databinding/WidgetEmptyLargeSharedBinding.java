/*
 * Wraps the inflated widget_empty_large_shared layout so callers get typed, non-null references to
 * its two avatar images and three text views instead of looking them up by ID. Both inflate
 * overloads lead into bind. bind resolves every required child once and builds an immutable
 * holder. The constructor is private, so bind is the only way to create an instance. A layout
 * whose root is not a FrameLayout, or that lacks one of the five child IDs, fails inside bind
 * rather than later when a field is used.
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

public final class WidgetEmptyLargeSharedBinding implements ViewBinding {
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

  private WidgetEmptyLargeSharedBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout widgetEmptyRoot, @NonNull ImageView widgetFriendAvatar,
      @NonNull TextView widgetFriendEmptyState, @NonNull TextView widgetFriendName,
      @NonNull ImageView widgetSelfAvatar, @NonNull TextView widgetSelfName) {
    this.rootView = rootView;
    // This is the same object as rootView, because bind casts the root once and passes it for both
    // names.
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
  public static WidgetEmptyLargeSharedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEmptyLargeSharedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params from it, but the inflater is always told
    // not to attach; attaching is done by hand below. When attachToParent is true, parent must not
    // be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.widget_empty_large_shared, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEmptyLargeSharedBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so on a break it still holds the ID that failed.
    // Lookups run in field order and only the first missing view is reported; for example, if
    // widgetFriendName is absent, its resource name goes into the exception message.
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

      // A root that is not a FrameLayout throws ClassCastException here, after all the child
      // lookups have already succeeded.
      FrameLayout widgetEmptyRoot = (FrameLayout) rootView;

      return new WidgetEmptyLargeSharedBinding((FrameLayout) rootView, widgetEmptyRoot,
          widgetFriendAvatar, widgetFriendEmptyState, widgetFriendName, widgetSelfAvatar,
          widgetSelfName);
    }
    // getResourceName turns the numeric ID into its package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
