/*
 * Gives typed access to the widget_calorie_share_small_friend_dark layout's friend avatar, food
 * image, food name, kcal text and record-kcal text. inflate builds the root and passes it to bind.
 * bind resolves all five views under the root and only then calls the private constructor, so a
 * binding never holds a null field.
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

public final class WidgetCalorieShareSmallFriendDarkBinding implements ViewBinding {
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
   * The same object as rootView; the cast in bind fills both fields.
   */
  @NonNull
  public final FrameLayout widgetRoot;

  private WidgetCalorieShareSmallFriendDarkBinding(@NonNull FrameLayout rootView,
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
  public static WidgetCalorieShareSmallFriendDarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCalorieShareSmallFriendDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater size the root's layout params for it, while the false
    // flag keeps the inflater from attaching the root; the addView below does that.
    View root = inflater.inflate(R.layout.widget_calorie_share_small_friend_dark, parent, false);
    // A true attachToParent with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCalorieShareSmallFriendDarkBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception below.
    int id;
    // Each failed lookup leaves this labeled block early with id set to the view that was not
    // found. Only a full success returns from inside, so the lines after the block handle failure
    // only.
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

      // No lookup happens here, so id keeps the last friend id. A root that is not a FrameLayout
      // fails with ClassCastException, not with the missing-view message.
      FrameLayout widgetRoot = (FrameLayout) rootView;

      return new WidgetCalorieShareSmallFriendDarkBinding((FrameLayout) rootView, widgetFriendAvatar,
          widgetFriendFoodImage, widgetFriendFoodName, widgetFriendKcal, widgetFriendRecordKcal,
          widgetRoot);
    }
    // Only the first missing view in lookup order is named. If both widgetFriendKcal and
    // widgetFriendRecordKcal are absent, the message ends in "id/widgetFriendKcal".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
