/*
 * Binds the views of the item_recharge_plan layout to typed fields, so callers can reach them
 * without repeated lookups. Both inflate overloads build the view tree and pass it to bind. bind
 * looks up each required child by ID in a fixed order and builds the object only when all eight
 * are found. The fields are final and set once in the private constructor, so every instance holds
 * non-null references into one view tree.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class ItemRechargePlanBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as ConstraintLayout because bind casts the
   * root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView badgeText;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final TextView dailyText;

  @NonNull
  public final ImageView planBg;

  @NonNull
  public final AppCompatTextView priceText;

  @NonNull
  public final TextView saveText;

  @NonNull
  public final TextView sloganText;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances only come from bind, which has already checked that every argument is
   * non-null.
   */
  private ItemRechargePlanBinding(@NonNull ConstraintLayout rootView, @NonNull TextView badgeText,
      @NonNull ConstraintLayout clContent, @NonNull TextView dailyText, @NonNull ImageView planBg,
      @NonNull AppCompatTextView priceText, @NonNull TextView saveText,
      @NonNull TextView sloganText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.badgeText = badgeText;
    this.clContent = clContent;
    this.dailyText = dailyText;
    this.planBg = planBg;
    this.priceText = priceText;
    this.saveText = saveText;
    this.sloganText = sloganText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached tree: there is no parent, so the root gets no layout params from a
   * parent.
   */
  @NonNull
  public static ItemRechargePlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets the parent but false for attaching, so the parent only supplies layout
   * params for the root. Attaching, when asked for, is done with an explicit addView. If
   * attachToParent is true, parent must not be null, or addView throws NullPointerException.
   */
  @NonNull
  public static ItemRechargePlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_recharge_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRechargePlanBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID that was not found.
    int id;
    // Each lookup sets id before it searches, so a break leaves id naming the first missing view
    // in check order. For example, if both dailyText and titleText are absent, the error names
    // dailyText.
    missingId: {
      id = R.id.badgeText;
      TextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      id = R.id.cl_content;
      ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.dailyText;
      TextView dailyText = ViewBindings.findChildViewById(rootView, id);
      if (dailyText == null) {
        break missingId;
      }

      id = R.id.planBg;
      ImageView planBg = ViewBindings.findChildViewById(rootView, id);
      if (planBg == null) {
        break missingId;
      }

      id = R.id.priceText;
      AppCompatTextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.saveText;
      TextView saveText = ViewBindings.findChildViewById(rootView, id);
      if (saveText == null) {
        break missingId;
      }

      id = R.id.sloganText;
      TextView sloganText = ViewBindings.findChildViewById(rootView, id);
      if (sloganText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The cast throws ClassCastException if the
      // root of the given tree is not a ConstraintLayout.
      return new ItemRechargePlanBinding((ConstraintLayout) rootView, badgeText, clContent,
          dailyText, planBg, priceText, saveText, sloganText, titleText);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message shows a
    // readable view name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
