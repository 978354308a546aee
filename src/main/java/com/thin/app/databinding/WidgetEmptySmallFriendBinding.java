/*
 * Binds the widget_empty_small_friend layout: a FrameLayout root holding the friend avatar and the
 * friend empty-state text. Either inflate overload inflates the layout and passes it to bind. bind
 * finds the two children by ID and throws naming the first one absent. It returns a holder whose
 * final fields reference those views and the root.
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

public final class WidgetEmptySmallFriendBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout widgetEmptyRoot;

  @NonNull
  public final ImageView widgetFriendAvatar;

  @NonNull
  public final TextView widgetFriendEmptyState;

  private WidgetEmptySmallFriendBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout widgetEmptyRoot, @NonNull ImageView widgetFriendAvatar,
      @NonNull TextView widgetFriendEmptyState) {
    this.rootView = rootView;
    // This is the same object as rootView, since bind passes the cast root under both names.
    this.widgetEmptyRoot = widgetEmptyRoot;
    this.widgetFriendAvatar = widgetFriendAvatar;
    this.widgetFriendEmptyState = widgetFriendEmptyState;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEmptySmallFriendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEmptySmallFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens through addView when
    // requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_empty_small_friend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEmptySmallFriendBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search so a break leaves it naming the missing view. For example, if
    // only widgetFriendEmptyState is absent, the avatar lookup succeeds and the message then names
    // widgetFriendEmptyState.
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

      // A root that is not a FrameLayout throws ClassCastException at this cast.
      FrameLayout widgetEmptyRoot = (FrameLayout) rootView;

      return new WidgetEmptySmallFriendBinding((FrameLayout) rootView, widgetEmptyRoot,
          widgetFriendAvatar, widgetFriendEmptyState);
    }
    // The int ID is converted to its resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
