/*
 * Gives typed access to the widget_calorie_share_small_self_dark layout's self avatar, food image,
 * food name, kcal text and record-kcal text. inflate creates the root and passes it to bind, which
 * casts it to FrameLayout and finds all five required children. The private constructor then
 * stores them. A finished binding never holds a null view and never changes its references.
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

public final class WidgetCalorieShareSmallSelfDarkBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as rootView, so getRoot() and widgetRoot can be used interchangeably.
   */
  @NonNull
  public final FrameLayout widgetRoot;

  @NonNull
  public final ImageView widgetSelfAvatar;

  @NonNull
  public final ImageView widgetSelfFoodImage;

  @NonNull
  public final TextView widgetSelfFoodName;

  @NonNull
  public final TextView widgetSelfKcal;

  @NonNull
  public final TextView widgetSelfRecordKcal;

  private WidgetCalorieShareSmallSelfDarkBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout widgetRoot, @NonNull ImageView widgetSelfAvatar,
      @NonNull ImageView widgetSelfFoodImage, @NonNull TextView widgetSelfFoodName,
      @NonNull TextView widgetSelfKcal, @NonNull TextView widgetSelfRecordKcal) {
    this.rootView = rootView;
    this.widgetRoot = widgetRoot;
    this.widgetSelfAvatar = widgetSelfAvatar;
    this.widgetSelfFoodImage = widgetSelfFoodImage;
    this.widgetSelfFoodName = widgetSelfFoodName;
    this.widgetSelfKcal = widgetSelfKcal;
    this.widgetSelfRecordKcal = widgetSelfRecordKcal;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCalorieShareSmallSelfDarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCalorieShareSmallSelfDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent informs the root's layout params only. The false flag stops the inflater from
    // attaching the root, so the addView below is the only attach.
    View root = inflater.inflate(R.layout.widget_calorie_share_small_self_dark, parent, false);
    // This branch needs a non-null parent; the one-argument inflate avoids it by passing false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCalorieShareSmallSelfDarkBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception below.
    int id;
    // The first null lookup breaks out here with id naming the missing view. A full set of views
    // returns from inside the block, so reaching the lines after it always means failure.
    missingId: {
      // The root type is checked first. A root that is not a FrameLayout throws ClassCastException
      // before any child lookup, whatever views it does or does not contain.
      FrameLayout widgetRoot = (FrameLayout) rootView;

      id = R.id.widgetSelfAvatar;
      ImageView widgetSelfAvatar = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfAvatar == null) {
        break missingId;
      }

      id = R.id.widgetSelfFoodImage;
      ImageView widgetSelfFoodImage = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfFoodImage == null) {
        break missingId;
      }

      id = R.id.widgetSelfFoodName;
      TextView widgetSelfFoodName = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfFoodName == null) {
        break missingId;
      }

      id = R.id.widgetSelfKcal;
      TextView widgetSelfKcal = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfKcal == null) {
        break missingId;
      }

      id = R.id.widgetSelfRecordKcal;
      TextView widgetSelfRecordKcal = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfRecordKcal == null) {
        break missingId;
      }

      return new WidgetCalorieShareSmallSelfDarkBinding((FrameLayout) rootView, widgetRoot,
          widgetSelfAvatar, widgetSelfFoodImage, widgetSelfFoodName, widgetSelfKcal,
          widgetSelfRecordKcal);
    }
    // Example: a root lacking widgetSelfRecordKcal passes the four earlier lookups, and the
    // message then ends in "id/widgetSelfRecordKcal".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
