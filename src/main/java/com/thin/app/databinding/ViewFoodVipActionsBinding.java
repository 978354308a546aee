/*
 * Gives typed access to the vipClose, vipConfirm and vipRetry ImageViews of the
 * view_food_vip_actions layout, whose root must be a LinearLayout. Every inflate path ends in
 * bind, which throws unless all three are found.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class ViewFoodVipActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView vipClose;

  @NonNull
  public final ImageView vipConfirm;

  @NonNull
  public final ImageView vipRetry;

  private ViewFoodVipActionsBinding(@NonNull LinearLayout rootView, @NonNull ImageView vipClose,
      @NonNull ImageView vipConfirm, @NonNull ImageView vipRetry) {
    this.rootView = rootView;
    this.vipClose = vipClose;
    this.vipConfirm = vipConfirm;
    this.vipRetry = vipRetry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFoodVipActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFoodVipActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so bind receives the LinearLayout root rather than parent. A
    // true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.view_food_vip_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFoodVipActionsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The lookup order is vipClose, vipConfirm, vipRetry. If vipConfirm and vipRetry are both
    // missing, vipConfirm is the id reported.
    missingId: {
      id = R.id.vipClose;
      ImageView vipClose = ViewBindings.findChildViewById(rootView, id);
      if (vipClose == null) {
        break missingId;
      }

      id = R.id.vipConfirm;
      ImageView vipConfirm = ViewBindings.findChildViewById(rootView, id);
      if (vipConfirm == null) {
        break missingId;
      }

      id = R.id.vipRetry;
      ImageView vipRetry = ViewBindings.findChildViewById(rootView, id);
      if (vipRetry == null) {
        break missingId;
      }

      // Reached only when all three views were found. The cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new ViewFoodVipActionsBinding((LinearLayout) rootView, vipClose, vipConfirm, vipRetry);
    }
    // getResourceName turns the failed id into its package:type/entry name, for example ending in
    // id/vipRetry, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
