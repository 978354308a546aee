/*
 * Gives typed access to the popup_fasting_sheet views: a LinearLayout root with a close ImageView,
 * a title, a ScrollView, a content LinearLayout, and primary and secondary TextViews. The inflate
 * overloads create the tree and hand its root to bind. bind checks every required descendant
 * before building the object, so the public fields are set once and never null.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupFastingSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView sheetClose;

  @NonNull
  public final LinearLayout sheetContent;

  @NonNull
  public final TextView sheetPrimary;

  @NonNull
  public final ScrollView sheetScroll;

  @NonNull
  public final TextView sheetSecondary;

  @NonNull
  public final TextView sheetTitle;

  /**
   * Stores each reference once; the fields are final and public, so callers read them directly
   * instead of calling findViewById.
   */
  private PopupFastingSheetBinding(@NonNull LinearLayout rootView, @NonNull ImageView sheetClose,
      @NonNull LinearLayout sheetContent, @NonNull TextView sheetPrimary,
      @NonNull ScrollView sheetScroll, @NonNull TextView sheetSecondary,
      @NonNull TextView sheetTitle) {
    this.rootView = rootView;
    this.sheetClose = sheetClose;
    this.sheetContent = sheetContent;
    this.sheetPrimary = sheetPrimary;
    this.sheetScroll = sheetScroll;
    this.sheetSecondary = sheetSecondary;
    this.sheetTitle = sheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFastingSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root's XML layout parameters are dropped until it is
    // added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFastingSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned View as the sheet root itself. Attaching through the
    // inflater would return the parent instead, and bind would then cast the parent as the root.
    View root = inflater.inflate(R.layout.popup_fasting_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFastingSheetBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.sheetClose;
      ImageView sheetClose = ViewBindings.findChildViewById(rootView, id);
      if (sheetClose == null) {
        break missingId;
      }

      id = R.id.sheetContent;
      LinearLayout sheetContent = ViewBindings.findChildViewById(rootView, id);
      if (sheetContent == null) {
        break missingId;
      }

      id = R.id.sheetPrimary;
      TextView sheetPrimary = ViewBindings.findChildViewById(rootView, id);
      if (sheetPrimary == null) {
        break missingId;
      }

      // sheetScroll is looked up separately from sheetContent, and each is required, so binding
      // fails if either id is removed from the layout.
      id = R.id.sheetScroll;
      ScrollView sheetScroll = ViewBindings.findChildViewById(rootView, id);
      if (sheetScroll == null) {
        break missingId;
      }

      id = R.id.sheetSecondary;
      TextView sheetSecondary = ViewBindings.findChildViewById(rootView, id);
      if (sheetSecondary == null) {
        break missingId;
      }

      id = R.id.sheetTitle;
      TextView sheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (sheetTitle == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root stops being a LinearLayout.
      return new PopupFastingSheetBinding((LinearLayout) rootView, sheetClose, sheetContent,
          sheetPrimary, sheetScroll, sheetSecondary, sheetTitle);
    }
    // Example: with sheetTitle missing, every earlier lookup passes, the last one breaks, and the
    // message names sheetTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
