/*
 * Turns the activity_base layout, a RelativeLayout root holding a content FrameLayout and an
 * embedded simple title bar, into typed fields. Both inflate overloads end in bind. bind looks up
 * each required child, wraps the title bar in its own LayoutSimpleTitleBarBinding, and returns the
 * binding. If a child is missing, it throws a NullPointerException naming the first missing ID.
 */
package com.thin.app.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.core.ui.R;

@SuppressWarnings("all")
public final class ActivityBaseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout baseContent;

  @NonNull
  public final LayoutSimpleTitleBarBinding baseTitleBar;

  private ActivityBaseBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout baseContent,
      @NonNull LayoutSimpleTitleBarBinding baseTitleBar) {
    this.rootView = rootView;
    this.baseContent = baseContent;
    this.baseTitleBar = baseTitleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and false, so the inflater has no parent to derive layout params from and
    // the root stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root gets layout params from it. Because attachToRoot is always
    // false, the inflater returns the layout's own root rather than parent, and attaching happens
    // separately below. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID just looked up, so a break leaves it pointing at the view that was
    // not found, and the lines after the block report it.
    missingId: {
      id = R.id.base_content;
      FrameLayout baseContent = ViewBindings.findChildViewById(rootView, id);
      if (baseContent == null) {
        break missingId;
      }

      id = R.id.base_title_bar;
      View baseTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (baseTitleBar == null) {
        break missingId;
      }
      // The title bar's own bind runs here and throws the same kind of exception if one of its
      // inner views is missing.
      LayoutSimpleTitleBarBinding binding_baseTitleBar = LayoutSimpleTitleBarBinding.bind(baseTitleBar);

      // Reached only when both lookups succeed. The cast throws ClassCastException if the layout
      // root is not a RelativeLayout.
      return new ActivityBaseBinding((RelativeLayout) rootView, baseContent, binding_baseTitleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
