/*
 * Gives typed access to the fifteen views of the widget_calorie_share_large layout: one group for
 * the user (the Self fields) and a matching group for a friend (the Friend fields), each with an
 * avatar, a flame image, a kcal text, a name, a bowl count, a rice-stack image and an empty-state
 * view. inflate builds the layout and passes its root to bind, which can also be called on an
 * already inflated view. bind either finds every view or throws, so a built instance never has a
 * null field. Within each group the empty-state views differ in type: the friend's is a TextView
 * and the user's is an ImageView.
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
 * Holds references only; it does not set text or images, so callers fill these views after
 * binding.
 */
public final class WidgetCalorieShareLargeBinding implements ViewBinding {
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
   * Refers to the same object as rootView, because bind takes it from the root itself rather than
   * from a child lookup.
   */
  @NonNull
  public final FrameLayout widgetRoot;

  @NonNull
  public final ImageView widgetSelfAvatar;

  @NonNull
  public final TextView widgetSelfBowlCount;

  /**
   * An ImageView here, unlike widgetFriendEmptyState, so code that fills both empty states must
   * treat them differently.
   */
  @NonNull
  public final ImageView widgetSelfEmptyState;

  @NonNull
  public final ImageView widgetSelfFlame;

  @NonNull
  public final TextView widgetSelfKcal;

  @NonNull
  public final TextView widgetSelfName;

  @NonNull
  public final ImageView widgetSelfRiceStack;

  private WidgetCalorieShareLargeBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView widgetFriendAvatar, @NonNull TextView widgetFriendBowlCount,
      @NonNull TextView widgetFriendEmptyState, @NonNull ImageView widgetFriendFlame,
      @NonNull TextView widgetFriendKcal, @NonNull TextView widgetFriendName,
      @NonNull ImageView widgetFriendRiceStack, @NonNull FrameLayout widgetRoot,
      @NonNull ImageView widgetSelfAvatar, @NonNull TextView widgetSelfBowlCount,
      @NonNull ImageView widgetSelfEmptyState, @NonNull ImageView widgetSelfFlame,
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
  public static WidgetCalorieShareLargeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes yield no LayoutParams; whoever adds the root
    // to a container must set them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCalorieShareLargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the FrameLayout root itself; the parent
    // only supplies LayoutParams. The view is then added by hand when asked, which needs a
    // non-null parent, since a null parent with attachToParent true throws from addView.
    View root = inflater.inflate(R.layout.widget_calorie_share_large, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCalorieShareLargeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every step stores the id before searching and breaks on a null result, so after the block id
    // names the first missing view. For example, if only widgetSelfFlame were absent, every lookup
    // before it would succeed and id would hold the widgetSelfFlame id when the error is raised.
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

      // The root is taken by cast rather than found by id, because the lookups above search the
      // root's children, not the root. It throws ClassCastException if the root is not a
      // FrameLayout.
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
      ImageView widgetSelfEmptyState = ViewBindings.findChildViewById(rootView, id);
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

      // Reached only when all fourteen child lookups succeeded; rootView and widgetRoot are passed
      // as the same object.
      return new WidgetCalorieShareLargeBinding((FrameLayout) rootView, widgetFriendAvatar,
          widgetFriendBowlCount, widgetFriendEmptyState, widgetFriendFlame, widgetFriendKcal,
          widgetFriendName, widgetFriendRiceStack, widgetRoot, widgetSelfAvatar, widgetSelfBowlCount,
          widgetSelfEmptyState, widgetSelfFlame, widgetSelfKcal, widgetSelfName, widgetSelfRiceStack
          );
    }
    // getResourceName turns the integer id into a readable package:id/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
