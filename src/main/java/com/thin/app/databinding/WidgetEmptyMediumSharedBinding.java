/*
 * Gives typed access to the widget_empty_medium_shared layout: its FrameLayout root, a friend
 * avatar, a friend empty-state text and a self avatar. Both inflate overloads inflate the layout
 * and then call bind. bind is also usable on its own for a view inflated elsewhere. bind checks
 * each required child in turn and throws naming the first one absent. When all are present, it
 * builds a holder with final, non-null fields.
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

public final class WidgetEmptyMediumSharedBinding implements ViewBinding {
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

  private WidgetEmptyMediumSharedBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout widgetEmptyRoot, @NonNull ImageView widgetFriendAvatar,
      @NonNull TextView widgetFriendEmptyState, @NonNull ImageView widgetSelfAvatar) {
    this.rootView = rootView;
    // This is the root view again under a second name, because bind supplies the same cast object
    // twice.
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
  public static WidgetEmptyMediumSharedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEmptyMediumSharedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; passing parent only lets the root receive layout params. When
    // attachToParent is true, addView attaches it, so parent must be non-null then.
    View root = inflater.inflate(R.layout.widget_empty_medium_shared, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEmptyMediumSharedBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup skip to the shared throw below. id always holds the
    // ID last tried; for example, a missing widgetSelfAvatar leaves id set to
    // R.id.widgetSelfAvatar for the message.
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

      // A ClassCastException arises here if the layout root is not a FrameLayout.
      FrameLayout widgetEmptyRoot = (FrameLayout) rootView;

      return new WidgetEmptyMediumSharedBinding((FrameLayout) rootView, widgetEmptyRoot,
          widgetFriendAvatar, widgetFriendEmptyState, widgetSelfAvatar);
    }
    // The int ID is resolved to its resource name so the NullPointerException says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
