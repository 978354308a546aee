/*
 * Gives typed access to the widget_calorie_share_small_friend layout's friend avatar, food image,
 * food name, kcal text and record-kcal text. Both inflate overloads feed the inflated root into
 * bind. bind finds all five views under the root before the private constructor runs, so every
 * public field of an instance is non-null.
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

public final class WidgetCalorieShareSmallFriendBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView widgetFriendAvatar;

  @NonNull
  public final ImageView widgetFriendFoodImage;

  @NonNull
  public final TextView widgetFriendFoodName;

  @NonNull
  public final TextView widgetFriendKcal;

  @NonNull
  public final TextView widgetFriendRecordKcal;

  /**
   * Holds the same FrameLayout as rootView. bind casts the root once for each field and does no
   * lookup for it.
   */
  @NonNull
  public final FrameLayout widgetRoot;

  private WidgetCalorieShareSmallFriendBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView widgetFriendAvatar, @NonNull ImageView widgetFriendFoodImage,
      @NonNull TextView widgetFriendFoodName, @NonNull TextView widgetFriendKcal,
      @NonNull TextView widgetFriendRecordKcal, @NonNull FrameLayout widgetRoot) {
    this.rootView = rootView;
    this.widgetFriendAvatar = widgetFriendAvatar;
    this.widgetFriendFoodImage = widgetFriendFoodImage;
    this.widgetFriendFoodName = widgetFriendFoodName;
    this.widgetFriendKcal = widgetFriendKcal;
    this.widgetFriendRecordKcal = widgetFriendRecordKcal;
    this.widgetRoot = widgetRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCalorieShareSmallFriendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCalorieShareSmallFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here. Attachment happens separately, through
    // addView, when attachToParent is true.
    View root = inflater.inflate(R.layout.widget_calorie_share_small_friend, parent, false);
    // attachToParent true needs a non-null parent; the one-argument inflate passes null with
    // false, so it never reaches addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCalorieShareSmallFriendBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception below.
    int id;
    // The five lookups run in a fixed order, and the first null breaks out of this block with id
    // naming that view. Success returns from inside, so falling past the block always means a view
    // is missing.
    missingId: {
      id = R.id.widgetFriendAvatar;
      ImageView widgetFriendAvatar = ViewBindings.findChildViewById(rootView, id);
      if (widgetFriendAvatar == null) {
        break missingId;
      }

      id = R.id.widgetFriendFoodImage;
      ImageView widgetFriendFoodImage = ViewBindings.findChildViewById(rootView, id);
      if (widgetFriendFoodImage == null) {
        break missingId;
      }

      id = R.id.widgetFriendFoodName;
      TextView widgetFriendFoodName = ViewBindings.findChildViewById(rootView, id);
      if (widgetFriendFoodName == null) {
        break missingId;
      }

      id = R.id.widgetFriendKcal;
      TextView widgetFriendKcal = ViewBindings.findChildViewById(rootView, id);
      if (widgetFriendKcal == null) {
        break missingId;
      }

      id = R.id.widgetFriendRecordKcal;
      TextView widgetFriendRecordKcal = ViewBindings.findChildViewById(rootView, id);
      if (widgetFriendRecordKcal == null) {
        break missingId;
      }

      // This cast comes after all five lookups. A root that is not a FrameLayout would throw
      // ClassCastException only once every required child has been found.
      FrameLayout widgetRoot = (FrameLayout) rootView;

      return new WidgetCalorieShareSmallFriendBinding((FrameLayout) rootView, widgetFriendAvatar,
          widgetFriendFoodImage, widgetFriendFoodName, widgetFriendKcal, widgetFriendRecordKcal,
          widgetRoot);
    }
    // Example: if widgetFriendFoodName is missing, the lookups for the avatar and food image pass,
    // id is set to R.id.widgetFriendFoodName, and the message names "id/widgetFriendFoodName".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
