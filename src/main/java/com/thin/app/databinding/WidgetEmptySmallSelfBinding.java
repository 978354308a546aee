/*
 * Binds the widget_empty_small_self layout, whose only required child is the self avatar ImageView
 * inside a FrameLayout root. Both inflate overloads inflate the layout and then call bind. With a
 * single lookup, bind throws directly when the avatar is absent and otherwise returns the holder.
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

public final class WidgetEmptySmallSelfBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout widgetEmptyRoot;

  @NonNull
  public final ImageView widgetSelfAvatar;

  private WidgetEmptySmallSelfBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout widgetEmptyRoot, @NonNull ImageView widgetSelfAvatar) {
    this.rootView = rootView;
    // This is the root itself, stored again under this name by bind.
    this.widgetEmptyRoot = widgetEmptyRoot;
    this.widgetSelfAvatar = widgetSelfAvatar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEmptySmallSelfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEmptySmallSelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only; attaching happens here by hand when asked, so a true
    // flag needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_empty_small_self, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEmptySmallSelfBinding bind(@NonNull View rootView) {
    // There is just one required child, so the missing case throws inline, naming this ID, instead
    // of breaking out of a labeled block.
    int id = R.id.widgetSelfAvatar;
    ImageView widgetSelfAvatar = ViewBindings.findChildViewById(rootView, id);
    if (widgetSelfAvatar == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The avatar is looked up before this cast, so a root that is not a FrameLayout throws
    // ClassCastException only after the avatar was found.
    FrameLayout widgetEmptyRoot = (FrameLayout) rootView;

    return new WidgetEmptySmallSelfBinding((FrameLayout) rootView, widgetEmptyRoot, widgetSelfAvatar);
  }
}
