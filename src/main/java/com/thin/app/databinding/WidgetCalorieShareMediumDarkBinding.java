/*
 * Gives typed access to the views of the widget_calorie_share_medium_dark layout: a friend set and
 * a self set, each with an avatar, an empty-state text, a flame image, a food image and name, a
 * kcal text and a record-kcal text. Callers either inflate the layout here or hand an existing
 * root to bind. Both paths end in bind, which finds every required view under the root and only
 * then calls the private constructor. A binding therefore never holds a null view, and its
 * references never change after construction.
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

public final class WidgetCalorieShareMediumDarkBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind passes this same FrameLayout as widgetRoot too, so the two fields
   * always refer to one view.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Like every public view field, this one is non-null: bind throws before construction if any
   * required id is absent under the root.
   */
  @NonNull
  public final ImageView widgetFriendAvatar;

  @NonNull
  public final TextView widgetFriendEmptyState;

  @NonNull
  public final ImageView widgetFriendFlame;

  @NonNull
  public final ImageView widgetFriendFoodImage;

  @NonNull
  public final TextView widgetFriendFoodName;

  @NonNull
  public final TextView widgetFriendKcal;

  @NonNull
  public final TextView widgetFriendRecordKcal;

  @NonNull
  public final FrameLayout widgetRoot;

  @NonNull
  public final ImageView widgetSelfAvatar;

  @NonNull
  public final TextView widgetSelfEmptyState;

  @NonNull
  public final ImageView widgetSelfFlame;

  @NonNull
  public final ImageView widgetSelfFoodImage;

  @NonNull
  public final TextView widgetSelfFoodName;

  @NonNull
  public final TextView widgetSelfKcal;

  @NonNull
  public final TextView widgetSelfRecordKcal;

  /**
   * Private, so bind is the only way to build an instance, and it calls this only after all
   * fourteen lookups have succeeded.
   */
  private WidgetCalorieShareMediumDarkBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView widgetFriendAvatar, @NonNull TextView widgetFriendEmptyState,
      @NonNull ImageView widgetFriendFlame, @NonNull ImageView widgetFriendFoodImage,
      @NonNull TextView widgetFriendFoodName, @NonNull TextView widgetFriendKcal,
      @NonNull TextView widgetFriendRecordKcal, @NonNull FrameLayout widgetRoot,
      @NonNull ImageView widgetSelfAvatar, @NonNull TextView widgetSelfEmptyState,
      @NonNull ImageView widgetSelfFlame, @NonNull ImageView widgetSelfFoodImage,
      @NonNull TextView widgetSelfFoodName, @NonNull TextView widgetSelfKcal,
      @NonNull TextView widgetSelfRecordKcal) {
    this.rootView = rootView;
    this.widgetFriendAvatar = widgetFriendAvatar;
    this.widgetFriendEmptyState = widgetFriendEmptyState;
    this.widgetFriendFlame = widgetFriendFlame;
    this.widgetFriendFoodImage = widgetFriendFoodImage;
    this.widgetFriendFoodName = widgetFriendFoodName;
    this.widgetFriendKcal = widgetFriendKcal;
    this.widgetFriendRecordKcal = widgetFriendRecordKcal;
    this.widgetRoot = widgetRoot;
    this.widgetSelfAvatar = widgetSelfAvatar;
    this.widgetSelfEmptyState = widgetSelfEmptyState;
    this.widgetSelfFlame = widgetSelfFlame;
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

  /**
   * With no parent, the root gets no layout params from a container and is not attached anywhere;
   * the caller must add getRoot() itself.
   */
  @NonNull
  public static WidgetCalorieShareMediumDarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCalorieShareMediumDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params that suit it. Attaching is left
    // to the explicit addView below, so the root is added at most once.
    View root = inflater.inflate(R.layout.widget_calorie_share_medium_dark, parent, false);
    // When attachToParent is true, parent must be non-null; a null parent here makes addView throw
    // a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the friend views, then the self views, in a fixed order and stops at the first one
   * that is missing. Only that one id is reported, even when several are absent.
   */
  @NonNull
  public static WidgetCalorieShareMediumDarkBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception below.
    int id;
    // A failed lookup breaks out of this labeled block with id still holding the id that failed.
    // Success returns from inside the block, so the code after it runs only on failure.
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

      id = R.id.widgetFriendFlame;
      ImageView widgetFriendFlame = ViewBindings.findChildViewById(rootView, id);
      if (widgetFriendFlame == null) {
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

      // The root itself is used here, with no lookup and no change to id. A root that is not a
      // FrameLayout throws ClassCastException at this point, but only after all seven friend
      // lookups have passed, so a missing friend view is reported first.
      FrameLayout widgetRoot = (FrameLayout) rootView;

      id = R.id.widgetSelfAvatar;
      ImageView widgetSelfAvatar = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfAvatar == null) {
        break missingId;
      }

      id = R.id.widgetSelfEmptyState;
      TextView widgetSelfEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfEmptyState == null) {
        break missingId;
      }

      id = R.id.widgetSelfFlame;
      ImageView widgetSelfFlame = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfFlame == null) {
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

      // rootView is cast again for the first argument. It is the same object as widgetRoot.
      return new WidgetCalorieShareMediumDarkBinding((FrameLayout) rootView, widgetFriendAvatar,
          widgetFriendEmptyState, widgetFriendFlame, widgetFriendFoodImage, widgetFriendFoodName,
          widgetFriendKcal, widgetFriendRecordKcal, widgetRoot, widgetSelfAvatar,
          widgetSelfEmptyState, widgetSelfFlame, widgetSelfFoodImage, widgetSelfFoodName,
          widgetSelfKcal, widgetSelfRecordKcal);
    }
    // getResourceName turns the int id into a readable name. For example, if widgetSelfKcal is
    // absent, the message ends in "id/widgetSelfKcal" rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
