/*
 * Gives typed access to the fifteen views of the widget_calorie_share_medium layout. It has a user
 * (Self) group and a friend (Friend) group, each with an avatar, a flame image, a kcal text, a
 * food image, a food name, a record-kcal text and an empty-state view. Unlike the large layouts it
 * has no name, bowl count or rice-stack views. inflate builds the layout and passes its root to
 * bind, which finds every view or throws, so a built instance never holds a null.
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

/**
 * Its field set differs from the large bindings, so code that fills several widget sizes must
 * treat each binding class on its own.
 */
public final class WidgetCalorieShareMediumBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView widgetFriendAvatar;

  /**
   * A TextView, while widgetSelfEmptyState is an ImageView, so the two empty states are filled
   * differently.
   */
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

  /**
   * The same object as rootView, because bind takes it from the root and not from a child lookup.
   */
  @NonNull
  public final FrameLayout widgetRoot;

  @NonNull
  public final ImageView widgetSelfAvatar;

  @NonNull
  public final ImageView widgetSelfEmptyState;

  @NonNull
  public final ImageView widgetSelfFlame;

  @NonNull
  public final ImageView widgetSelfFoodImage;

  /**
   * Holds a reference only; the food name text is set by the caller after binding.
   */
  @NonNull
  public final TextView widgetSelfFoodName;

  @NonNull
  public final TextView widgetSelfKcal;

  @NonNull
  public final TextView widgetSelfRecordKcal;

  private WidgetCalorieShareMediumBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView widgetFriendAvatar, @NonNull TextView widgetFriendEmptyState,
      @NonNull ImageView widgetFriendFlame, @NonNull ImageView widgetFriendFoodImage,
      @NonNull TextView widgetFriendFoodName, @NonNull TextView widgetFriendKcal,
      @NonNull TextView widgetFriendRecordKcal, @NonNull FrameLayout widgetRoot,
      @NonNull ImageView widgetSelfAvatar, @NonNull ImageView widgetSelfEmptyState,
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

  @NonNull
  public static WidgetCalorieShareMediumBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes produce no LayoutParams until the root
    // is placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCalorieShareMediumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the FrameLayout root; the parent only
    // supplies LayoutParams. A true attachToParent with a null parent throws from addView.
    View root = inflater.inflate(R.layout.widget_calorie_share_medium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCalorieShareMediumBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup records its id first and breaks on null, so the code after the block knows which
    // view failed first. If widgetSelfFoodImage were the only one absent, the break would leave id
    // set to R.id.widgetSelfFoodImage.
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

      // Taken by cast because the lookups search only below the root. A root that is not a
      // FrameLayout throws ClassCastException here, after the friend views were already found.
      FrameLayout widgetRoot = (FrameLayout) rootView;

      id = R.id.widgetSelfAvatar;
      ImageView widgetSelfAvatar = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfAvatar == null) {
        break missingId;
      }

      id = R.id.widgetSelfEmptyState;
      ImageView widgetSelfEmptyState = ViewBindings.findChildViewById(rootView, id);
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

      // Reached only when all fourteen child lookups succeeded; the root is passed twice, as
      // rootView and as widgetRoot.
      return new WidgetCalorieShareMediumBinding((FrameLayout) rootView, widgetFriendAvatar,
          widgetFriendEmptyState, widgetFriendFlame, widgetFriendFoodImage, widgetFriendFoodName,
          widgetFriendKcal, widgetFriendRecordKcal, widgetRoot, widgetSelfAvatar,
          widgetSelfEmptyState, widgetSelfFlame, widgetSelfFoodImage, widgetSelfFoodName,
          widgetSelfKcal, widgetSelfRecordKcal);
    }
    // getResourceName gives the readable package:id/entry name of the first missing view for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
