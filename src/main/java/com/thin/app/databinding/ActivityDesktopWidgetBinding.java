/*
 * Holds direct references to the views of the activity_desktop_widget layout, whose root is a
 * FrameLayout. The binding covers two ImageViews, a FrameLayout, a NestedScrollView and eight
 * DesktopWidgetPreviewView fields. inflate builds the tree and hands it to bind, which requires
 * all twelve child ids to be present before it constructs the binding. Every public field is
 * therefore non-null in any instance. The first absent id, in lookup order, is reported through a
 * NullPointerException.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.widget.DesktopWidgetPreviewView;

public final class ActivityDesktopWidgetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final DesktopWidgetPreviewView largeDarkWidget;

  @NonNull
  public final DesktopWidgetPreviewView largeLightWidget;

  @NonNull
  public final ImageView listButton;

  @NonNull
  public final DesktopWidgetPreviewView mediumDarkWidget;

  @NonNull
  public final DesktopWidgetPreviewView mediumLightWidget;

  @NonNull
  public final DesktopWidgetPreviewView smallFriendDarkWidget;

  @NonNull
  public final DesktopWidgetPreviewView smallFriendLightWidget;

  @NonNull
  public final DesktopWidgetPreviewView smallSelfDarkWidget;

  @NonNull
  public final DesktopWidgetPreviewView smallSelfLightWidget;

  @NonNull
  public final FrameLayout toolbar;

  @NonNull
  public final NestedScrollView widgetScroll;

  /**
   * Eight of these parameters share the type DesktopWidgetPreviewView, so a swapped argument
   * compiles but ties a field to the wrong preview. Keep parameter, assignment and argument order
   * aligned with bind.
   */
  private ActivityDesktopWidgetBinding(@NonNull FrameLayout rootView, @NonNull ImageView backButton,
      @NonNull DesktopWidgetPreviewView largeDarkWidget,
      @NonNull DesktopWidgetPreviewView largeLightWidget, @NonNull ImageView listButton,
      @NonNull DesktopWidgetPreviewView mediumDarkWidget,
      @NonNull DesktopWidgetPreviewView mediumLightWidget,
      @NonNull DesktopWidgetPreviewView smallFriendDarkWidget,
      @NonNull DesktopWidgetPreviewView smallFriendLightWidget,
      @NonNull DesktopWidgetPreviewView smallSelfDarkWidget,
      @NonNull DesktopWidgetPreviewView smallSelfLightWidget, @NonNull FrameLayout toolbar,
      @NonNull NestedScrollView widgetScroll) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.largeDarkWidget = largeDarkWidget;
    this.largeLightWidget = largeLightWidget;
    this.listButton = listButton;
    this.mediumDarkWidget = mediumDarkWidget;
    this.mediumLightWidget = mediumLightWidget;
    this.smallFriendDarkWidget = smallFriendDarkWidget;
    this.smallFriendLightWidget = smallFriendLightWidget;
    this.smallSelfDarkWidget = smallSelfDarkWidget;
    this.smallSelfLightWidget = smallSelfLightWidget;
    this.toolbar = toolbar;
    this.widgetScroll = widgetScroll;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes are not resolved against a container.
   */
  @NonNull
  public static ActivityDesktopWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDesktopWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the FrameLayout root rather than the parent. The parent
    // is still passed so the root's LayoutParams match it.
    View root = inflater.inflate(R.layout.activity_desktop_widget, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's FrameLayout root, or the cast in the final return throws
   * ClassCastException after every lookup has succeeded.
   */
  @NonNull
  public static ActivityDesktopWidgetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, and a null result breaks out of the block. So when control
    // reaches the throw below, id names the child that failed. Lookups stop at the first absent
    // view.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.largeDarkWidget;
      // The generic lookup takes its type from this local variable. A view with this id that is
      // not a DesktopWidgetPreviewView fails with ClassCastException here.
      DesktopWidgetPreviewView largeDarkWidget = ViewBindings.findChildViewById(rootView, id);
      if (largeDarkWidget == null) {
        break missingId;
      }

      id = R.id.largeLightWidget;
      DesktopWidgetPreviewView largeLightWidget = ViewBindings.findChildViewById(rootView, id);
      if (largeLightWidget == null) {
        break missingId;
      }

      id = R.id.listButton;
      ImageView listButton = ViewBindings.findChildViewById(rootView, id);
      if (listButton == null) {
        break missingId;
      }

      id = R.id.mediumDarkWidget;
      DesktopWidgetPreviewView mediumDarkWidget = ViewBindings.findChildViewById(rootView, id);
      if (mediumDarkWidget == null) {
        break missingId;
      }

      id = R.id.mediumLightWidget;
      DesktopWidgetPreviewView mediumLightWidget = ViewBindings.findChildViewById(rootView, id);
      if (mediumLightWidget == null) {
        break missingId;
      }

      id = R.id.smallFriendDarkWidget;
      DesktopWidgetPreviewView smallFriendDarkWidget = ViewBindings.findChildViewById(rootView, id);
      if (smallFriendDarkWidget == null) {
        break missingId;
      }

      id = R.id.smallFriendLightWidget;
      DesktopWidgetPreviewView smallFriendLightWidget = ViewBindings.findChildViewById(rootView, id);
      if (smallFriendLightWidget == null) {
        break missingId;
      }

      id = R.id.smallSelfDarkWidget;
      DesktopWidgetPreviewView smallSelfDarkWidget = ViewBindings.findChildViewById(rootView, id);
      if (smallSelfDarkWidget == null) {
        break missingId;
      }

      id = R.id.smallSelfLightWidget;
      DesktopWidgetPreviewView smallSelfLightWidget = ViewBindings.findChildViewById(rootView, id);
      if (smallSelfLightWidget == null) {
        break missingId;
      }

      id = R.id.toolbar;
      FrameLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.widgetScroll;
      NestedScrollView widgetScroll = ViewBindings.findChildViewById(rootView, id);
      if (widgetScroll == null) {
        break missingId;
      }

      // Reached only when all twelve children were found.
      return new ActivityDesktopWidgetBinding((FrameLayout) rootView, backButton, largeDarkWidget,
          largeLightWidget, listButton, mediumDarkWidget, mediumLightWidget, smallFriendDarkWidget,
          smallFriendLightWidget, smallSelfDarkWidget, smallSelfLightWidget, toolbar, widgetScroll);
    }
    // For example, if widgetScroll is the only absent view, id equals R.id.widgetScroll and the
    // message ends with its full resource name from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
