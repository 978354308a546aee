/*
 * Binds layout_simple_title_bar, a FrameLayout title bar holding a back ImageButton, a title
 * TextView, a container for a custom title view, a right_text TextView and a bottom divider. bind
 * resolves five children in order and takes titleRoot from the root itself, then builds the
 * binding. Any missing child ends the lookup with a NullPointerException naming it.
 * ActivityBaseBinding calls this same bind on its included title bar, so a failure here also
 * surfaces when that activity layout is bound.
 */
package com.thin.app.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.core.ui.R;

@SuppressWarnings("all")
public final class LayoutSimpleTitleBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton backButton;

  /**
   * Typed as plain View, so any view class may carry the bottom_divider ID.
   */
  @NonNull
  public final View bottomDivider;

  @NonNull
  public final FrameLayout customTitleContainer;

  @NonNull
  public final TextView rightText;

  /**
   * 标题栏根布局容器，与 rootView 为同一视图
   */
  @NonNull
  public final FrameLayout titleRoot;

  @NonNull
  public final TextView titleText;

  private LayoutSimpleTitleBarBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton backButton, @NonNull View bottomDivider,
      @NonNull FrameLayout customTitleContainer, @NonNull TextView rightText,
      @NonNull FrameLayout titleRoot, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomDivider = bottomDivider;
    this.customTitleContainer = customTitleContainer;
    this.rightText = rightText;
    this.titleRoot = titleRoot;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSimpleTitleBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSimpleTitleBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, and the inflater returns the title bar root itself. A
    // true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_simple_title_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSimpleTitleBarBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, so the failure path reports the first missing view in the
    // order back_button, bottom_divider, custom_title_container, right_text, title_text.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottom_divider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.custom_title_container;
      FrameLayout customTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (customTitleContainer == null) {
        break missingId;
      }

      id = R.id.right_text;
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      // Cast rather than looked up, because findChildViewById searches only beneath the root. id
      // is not changed here, so a later failure still reports title_text and not a stale ID.
      FrameLayout titleRoot = (FrameLayout) rootView;

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. rootView and titleRoot are the same object,
      // and the cast throws ClassCastException if the root is not a FrameLayout.
      return new LayoutSimpleTitleBarBinding((FrameLayout) rootView, backButton, bottomDivider,
          customTitleContainer, rightText, titleRoot, titleText);
    }
    // getResourceName converts the failed ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
