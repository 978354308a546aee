/*
 * Wraps one meal card of a generated recipe under a LinearLayout root. The card holds the meal
 * name, its calories, a row of carb, fat and protein texts, a container for the meal's foods, and
 * a swap button. inflate builds the card from its layout and passes the root to bind, which
 * resolves all eight children by id and aborts on the first absent one. foodList is exposed as a
 * LinearLayout, so callers can add per-food views into it. swapMealButton is a plain TextView that
 * serves as the button.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class ItemGeneratedRecipeMealBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout foodList;

  @NonNull
  public final TextView macroCarb;

  @NonNull
  public final TextView macroFat;

  @NonNull
  public final TextView macroProtein;

  @NonNull
  public final LinearLayout macroRow;

  @NonNull
  public final TextView mealCalories;

  @NonNull
  public final TextView mealName;

  @NonNull
  public final TextView swapMealButton;

  private ItemGeneratedRecipeMealBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout foodList, @NonNull TextView macroCarb, @NonNull TextView macroFat,
      @NonNull TextView macroProtein, @NonNull LinearLayout macroRow,
      @NonNull TextView mealCalories, @NonNull TextView mealName,
      @NonNull TextView swapMealButton) {
    this.rootView = rootView;
    this.foodList = foodList;
    this.macroCarb = macroCarb;
    this.macroFat = macroFat;
    this.macroProtein = macroProtein;
    this.macroRow = macroRow;
    this.mealCalories = mealCalories;
    this.mealName = mealName;
    this.swapMealButton = swapMealButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGeneratedRecipeMealBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the card is created detached and its root layout attributes are not
    // resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGeneratedRecipeMealBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The card is inflated unattached, so bind always sees the card root. It is added to parent
    // only when asked, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_generated_recipe_meal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGeneratedRecipeMealBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id and is reported if that view is missing.
    int id;
    // The lookup order is foodList, macroCarb, macroFat, macroProtein, macroRow, mealCalories,
    // mealName, swapMealButton. For example, if macroRow is missing, the three macro texts are
    // still found, the search stops at macroRow, and the last three children are never looked up.
    missingId: {
      id = R.id.foodList;
      LinearLayout foodList = ViewBindings.findChildViewById(rootView, id);
      if (foodList == null) {
        break missingId;
      }

      id = R.id.macroCarb;
      TextView macroCarb = ViewBindings.findChildViewById(rootView, id);
      if (macroCarb == null) {
        break missingId;
      }

      id = R.id.macroFat;
      TextView macroFat = ViewBindings.findChildViewById(rootView, id);
      if (macroFat == null) {
        break missingId;
      }

      id = R.id.macroProtein;
      TextView macroProtein = ViewBindings.findChildViewById(rootView, id);
      if (macroProtein == null) {
        break missingId;
      }

      // macroRow is resolved on its own, after its three text views, so both the row and each
      // macro text must carry their ids.
      id = R.id.macroRow;
      LinearLayout macroRow = ViewBindings.findChildViewById(rootView, id);
      if (macroRow == null) {
        break missingId;
      }

      id = R.id.mealCalories;
      TextView mealCalories = ViewBindings.findChildViewById(rootView, id);
      if (mealCalories == null) {
        break missingId;
      }

      id = R.id.mealName;
      TextView mealName = ViewBindings.findChildViewById(rootView, id);
      if (mealName == null) {
        break missingId;
      }

      id = R.id.swapMealButton;
      TextView swapMealButton = ViewBindings.findChildViewById(rootView, id);
      if (swapMealButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the card's layout root is not a LinearLayout.
      return new ItemGeneratedRecipeMealBinding((LinearLayout) rootView, foodList, macroCarb,
          macroFat, macroProtein, macroRow, mealCalories, mealName, swapMealButton);
    }
    // In the macroRow example above, the message carries macroRow's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
