/*
 * Binds the popup_food_result_portion layout, which pairs a FoodPortionRulerView with kcal and
 * percent texts, a title, and close and save controls. inflate creates the tree and passes its
 * root to bind. bind looks up eight ids in alphabetical order, throws on the first one it cannot
 * find, and otherwise builds the object through the private constructor.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.kindspop.FoodPortionRulerView;

public final class PopupFoodResultPortionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView fromKcalText;

  /**
   * Typed as LinearLayout here, although the edit popup binds kcalRow as a ConstraintLayout. Each
   * binding casts to its own layout's class, and the shared R.id.kcalRow resolves to whichever
   * view sits under the root being bound.
   */
  @NonNull
  public final LinearLayout kcalRow;

  @NonNull
  public final TextView percentText;

  /**
   * The only field of an app-defined view class. Its lookup throws ClassCastException if the view
   * with this id is of another type.
   */
  @NonNull
  public final FoodPortionRulerView portionRuler;

  @NonNull
  public final TextView saveButton;

  @NonNull
  public final TextView titleText;

  /**
   * fromKcalText and toKcalText sit alongside kcalRow, but each is found by id from the root, not
   * through kcalRow.
   */
  @NonNull
  public final TextView toKcalText;

  private PopupFoodResultPortionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull TextView fromKcalText,
      @NonNull LinearLayout kcalRow, @NonNull TextView percentText,
      @NonNull FoodPortionRulerView portionRuler, @NonNull TextView saveButton,
      @NonNull TextView titleText, @NonNull TextView toKcalText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.fromKcalText = fromKcalText;
    this.kcalRow = kcalRow;
    this.percentText = percentText;
    this.portionRuler = portionRuler;
    this.saveButton = saveButton;
    this.titleText = titleText;
    this.toKcalText = toKcalText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFoodResultPortionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFoodResultPortionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind gets the layout's own root. The parent, if one is
    // given, only supplies layout params unless attachToParent is true.
    View root = inflater.inflate(R.layout.popup_food_result_portion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFoodResultPortionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // closeButton shares its id constant with the other popups; the lookup depends only on which
      // root is passed in.
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.fromKcalText;
      TextView fromKcalText = ViewBindings.findChildViewById(rootView, id);
      if (fromKcalText == null) {
        break missingId;
      }

      id = R.id.kcalRow;
      LinearLayout kcalRow = ViewBindings.findChildViewById(rootView, id);
      if (kcalRow == null) {
        break missingId;
      }

      id = R.id.percentText;
      TextView percentText = ViewBindings.findChildViewById(rootView, id);
      if (percentText == null) {
        break missingId;
      }

      id = R.id.portionRuler;
      // The cast to FoodPortionRulerView happens at this assignment.
      FoodPortionRulerView portionRuler = ViewBindings.findChildViewById(rootView, id);
      if (portionRuler == null) {
        break missingId;
      }

      id = R.id.saveButton;
      TextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toKcalText;
      TextView toKcalText = ViewBindings.findChildViewById(rootView, id);
      if (toKcalText == null) {
        break missingId;
      }

      // Reached only after all eight lookups return non-null; the root is then cast to
      // ConstraintLayout.
      return new PopupFoodResultPortionBinding((ConstraintLayout) rootView, closeButton,
          fromKcalText, kcalRow, percentText, portionRuler, saveButton, titleText, toKcalText);
    }
    // id still holds the lookup that broke out of the block, so the message names the first absent
    // view in alphabetical order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
