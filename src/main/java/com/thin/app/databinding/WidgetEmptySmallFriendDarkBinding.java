/*
 * Wraps the widget_empty_small_friend_dark layout in typed references to its FrameLayout root,
 * friend avatar ImageView and friend empty-state TextView. Both inflate overloads end in bind, and
 * bind can also wrap a view inflated by other code. It looks up the two children in order and
 * fails with the first absent ID. It then constructs the holder, whose references never change.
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

public final class WidgetEmptySmallFriendDarkBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout widgetEmptyRoot;

  @NonNull
  public final ImageView widgetFriendAvatar;

  @NonNull
  public final TextView widgetFriendEmptyState;

  private WidgetEmptySmallFriendDarkBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout widgetEmptyRoot, @NonNull ImageView widgetFriendAvatar,
      @NonNull TextView widgetFriendEmptyState) {
    this.rootView = rootView;
    // Here rootView is stored a second time under this name, because bind supplies one root for
    // both parameters.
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
  public static WidgetEmptySmallFriendDarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEmptySmallFriendDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attach set to false every time; attachToParent is applied by the addView
    // below. If that flag is true and the parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.widget_empty_small_friend_dark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEmptySmallFriendDarkBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the return and leads to the throw, while id still holds the
    // ID that could not be found. Only the first missing view is reported.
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

      // This cast throws ClassCastException when the root view is not a FrameLayout.
      FrameLayout widgetEmptyRoot = (FrameLayout) rootView;

      return new WidgetEmptySmallFriendDarkBinding((FrameLayout) rootView, widgetEmptyRoot,
          widgetFriendAvatar, widgetFriendEmptyState);
    }
    // This is reached only from a break. It resolves the failing ID to its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
