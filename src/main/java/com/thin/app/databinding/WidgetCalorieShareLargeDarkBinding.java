/*
 * Gives typed access to the fifteen views of the widget_calorie_share_large_dark layout. It has
 * the same user (Self) and friend (Friend) groups, field names and lookup order as
 * WidgetCalorieShareLargeBinding: avatar, flame, kcal, name, bowl count, rice stack and empty
 * state for each side. Unlike that class, both empty-state fields here are TextViews. inflate
 * builds the layout and passes its root to bind, which finds every view or throws, so a built
 * instance is always complete.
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
 * Not a subtype of or interchangeable with the light large binding, so code that fills both must
 * handle each class separately.
 */
public final class WidgetCalorieShareLargeDarkBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView widgetFriendAvatar;

  @NonNull
  public final TextView widgetFriendBowlCount;

  @NonNull
  public final TextView widgetFriendEmptyState;

  @NonNull
  public final ImageView widgetFriendFlame;

  @NonNull
  public final TextView widgetFriendKcal;

  @NonNull
  public final TextView widgetFriendName;

  @NonNull
  public final ImageView widgetFriendRiceStack;

  /**
   * The same object as rootView; bind takes it from the root itself, not from a child.
   */
  @NonNull
  public final FrameLayout widgetRoot;

  @NonNull
  public final ImageView widgetSelfAvatar;

  @NonNull
  public final TextView widgetSelfBowlCount;

  /**
   * A TextView in this layout, while the light large layout binds widgetSelfEmptyState as an
   * ImageView; code shared between the two layouts cannot assume one type.
   */
  @NonNull
  public final TextView widgetSelfEmptyState;

  @NonNull
  public final ImageView widgetSelfFlame;

  @NonNull
  public final TextView widgetSelfKcal;

  @NonNull
  public final TextView widgetSelfName;

  @NonNull
  public final ImageView widgetSelfRiceStack;

  private WidgetCalorieShareLargeDarkBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView widgetFriendAvatar, @NonNull TextView widgetFriendBowlCount,
      @NonNull TextView widgetFriendEmptyState, @NonNull ImageView widgetFriendFlame,
      @NonNull TextView widgetFriendKcal, @NonNull TextView widgetFriendName,
      @NonNull ImageView widgetFriendRiceStack, @NonNull FrameLayout widgetRoot,
      @NonNull ImageView widgetSelfAvatar, @NonNull TextView widgetSelfBowlCount,
      @NonNull TextView widgetSelfEmptyState, @NonNull ImageView widgetSelfFlame,
      @NonNull TextView widgetSelfKcal, @NonNull TextView widgetSelfName,
      @NonNull ImageView widgetSelfRiceStack) {
    this.rootView = rootView;
    this.widgetFriendAvatar = widgetFriendAvatar;
    this.widgetFriendBowlCount = widgetFriendBowlCount;
    this.widgetFriendEmptyState = widgetFriendEmptyState;
    this.widgetFriendFlame = widgetFriendFlame;
    this.widgetFriendKcal = widgetFriendKcal;
    this.widgetFriendName = widgetFriendName;
    this.widgetFriendRiceStack = widgetFriendRiceStack;
    this.widgetRoot = widgetRoot;
    this.widgetSelfAvatar = widgetSelfAvatar;
    this.widgetSelfBowlCount = widgetSelfBowlCount;
    this.widgetSelfEmptyState = widgetSelfEmptyState;
    this.widgetSelfFlame = widgetSelfFlame;
    this.widgetSelfKcal = widgetSelfKcal;
    this.widgetSelfName = widgetSelfName;
    this.widgetSelfRiceStack = widgetSelfRiceStack;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCalorieShareLargeDarkBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no LayoutParams are created from the root's layout_ attributes, so they
    // must be set when the root is later placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCalorieShareLargeDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the result is this layout's FrameLayout root, not the
    // parent. attaching is done afterwards by addView, which needs parent to be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.widget_calorie_share_large_dark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCalorieShareLargeDarkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so the code after the block reports whichever view failed
    // first. If widgetFriendKcal and widgetSelfName were both absent, the message would name
    // widgetFriendKcal, because it is searched first.
    missingId: {
      id = R.id.widgetFriendAvatar;
      ImageView widgetFriendAvatar = ViewBindings.findChildViewById(rootView, id);
      if (widgetFriendAvatar == null) {
        break missingId;
      }

      id = R.id.widgetFriendBowlCount;
      TextView widgetFriendBowlCount = ViewBindings.findChildViewById(rootView, id);
      if (widgetFriendBowlCount == null) {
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

      id = R.id.widgetFriendKcal;
      TextView widgetFriendKcal = ViewBindings.findChildViewById(rootView, id);
      if (widgetFriendKcal == null) {
        break missingId;
      }

      id = R.id.widgetFriendName;
      TextView widgetFriendName = ViewBindings.findChildViewById(rootView, id);
      if (widgetFriendName == null) {
        break missingId;
      }

      id = R.id.widgetFriendRiceStack;
      ImageView widgetFriendRiceStack = ViewBindings.findChildViewById(rootView, id);
      if (widgetFriendRiceStack == null) {
        break missingId;
      }

      // Cast rather than looked up, since the lookups search only below the root. A root that is
      // not a FrameLayout throws ClassCastException here.
      FrameLayout widgetRoot = (FrameLayout) rootView;

      id = R.id.widgetSelfAvatar;
      ImageView widgetSelfAvatar = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfAvatar == null) {
        break missingId;
      }

      id = R.id.widgetSelfBowlCount;
      TextView widgetSelfBowlCount = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfBowlCount == null) {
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

      id = R.id.widgetSelfKcal;
      TextView widgetSelfKcal = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfKcal == null) {
        break missingId;
      }

      id = R.id.widgetSelfName;
      TextView widgetSelfName = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfName == null) {
        break missingId;
      }

      id = R.id.widgetSelfRiceStack;
      ImageView widgetSelfRiceStack = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfRiceStack == null) {
        break missingId;
      }

      // Reached only after all fourteen child lookups returned a view; rootView and widgetRoot are
      // passed as the same object.
      return new WidgetCalorieShareLargeDarkBinding((FrameLayout) rootView, widgetFriendAvatar,
          widgetFriendBowlCount, widgetFriendEmptyState, widgetFriendFlame, widgetFriendKcal,
          widgetFriendName, widgetFriendRiceStack, widgetRoot, widgetSelfAvatar, widgetSelfBowlCount,
          widgetSelfEmptyState, widgetSelfFlame, widgetSelfKcal, widgetSelfName, widgetSelfRiceStack
          );
    }
    // Turns the failing id into its package:id/entry resource name, so the exception message names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
