/*
 * Binds the popup_food_catalog_edit layout to typed references, so callers reach its views without
 * repeated id lookups. A caller either inflates the layout through one of the inflate methods or
 * passes an existing root view to bind. Both paths end in bind, which finds all twenty-six
 * required child views and only then builds an instance through the private constructor. Every
 * field of a finished binding is therefore final and non-null. The views stay owned by the layout
 * hierarchy; the binding only points at them.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

/**
 * Holds the root LinearLayout and one reference per required view: the food header texts and
 * images, the macro row, the unit labels, the keypad GridLayout, and the key0 to key9, keyDot,
 * backspace, clear and confirm views.
 */
public final class PopupFoodCatalogEditBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root it receives to that class; getRoot returns
   * this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amountText;

  @NonNull
  public final TextView backspaceButton;

  @NonNull
  public final TextView carbsText;

  @NonNull
  public final TextView clearButton;

  @NonNull
  public final TextView confirmButton;

  @NonNull
  public final TextView fatText;

  @NonNull
  public final ImageView favoriteButton;

  @NonNull
  public final ImageView foodImage;

  @NonNull
  public final TextView foodName;

  @NonNull
  public final TextView foodSummary;

  @NonNull
  public final TextView gramUnit;

  @NonNull
  public final TextView key0;

  @NonNull
  public final TextView key1;

  @NonNull
  public final TextView key2;

  @NonNull
  public final TextView key3;

  @NonNull
  public final TextView key4;

  @NonNull
  public final TextView key5;

  @NonNull
  public final TextView key6;

  @NonNull
  public final TextView key7;

  @NonNull
  public final TextView key8;

  @NonNull
  public final TextView key9;

  @NonNull
  public final TextView keyDot;

  @NonNull
  public final GridLayout keypad;

  @NonNull
  public final LinearLayout macroRow;

  @NonNull
  public final TextView portionUnit;

  @NonNull
  public final TextView proteinText;

  /**
   * Private, so bind is the only way to build an instance. By the time this runs every lookup has
   * already succeeded, so it just stores its arguments and makes no checks of its own.
   */
  private PopupFoodCatalogEditBinding(@NonNull LinearLayout rootView, @NonNull TextView amountText,
      @NonNull TextView backspaceButton, @NonNull TextView carbsText, @NonNull TextView clearButton,
      @NonNull TextView confirmButton, @NonNull TextView fatText, @NonNull ImageView favoriteButton,
      @NonNull ImageView foodImage, @NonNull TextView foodName, @NonNull TextView foodSummary,
      @NonNull TextView gramUnit, @NonNull TextView key0, @NonNull TextView key1,
      @NonNull TextView key2, @NonNull TextView key3, @NonNull TextView key4,
      @NonNull TextView key5, @NonNull TextView key6, @NonNull TextView key7,
      @NonNull TextView key8, @NonNull TextView key9, @NonNull TextView keyDot,
      @NonNull GridLayout keypad, @NonNull LinearLayout macroRow, @NonNull TextView portionUnit,
      @NonNull TextView proteinText) {
    this.rootView = rootView;
    this.amountText = amountText;
    this.backspaceButton = backspaceButton;
    this.carbsText = carbsText;
    this.clearButton = clearButton;
    this.confirmButton = confirmButton;
    this.fatText = fatText;
    this.favoriteButton = favoriteButton;
    this.foodImage = foodImage;
    this.foodName = foodName;
    this.foodSummary = foodSummary;
    this.gramUnit = gramUnit;
    this.key0 = key0;
    this.key1 = key1;
    this.key2 = key2;
    this.key3 = key3;
    this.key4 = key4;
    this.key5 = key5;
    this.key6 = key6;
    this.key7 = key7;
    this.key8 = key8;
    this.key9 = key9;
    this.keyDot = keyDot;
    this.keypad = keypad;
    this.macroRow = macroRow;
    this.portionUnit = portionUnit;
    this.proteinText = proteinText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the root gets no layout parameters from a container and stays
   * detached, so the caller must add getRoot() to a hierarchy or window itself.
   */
  @NonNull
  public static PopupFoodCatalogEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFoodCatalogEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so LayoutInflater never attaches the view itself.
    // Passing parent still lets the inflater build layout parameters for the root that match the
    // parent's type.
    View root = inflater.inflate(R.layout.popup_food_catalog_edit, parent, false);
    // Attaching here, after inflation, keeps the inflated root as the returned view, so bind
    // always receives the layout's own root rather than the parent. A true flag with a null parent
    // ends in a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Can still throw if the inflated layout lacks one of the required ids.
    return bind(root);
  }

  /**
   * Accepts a root inflated elsewhere and never inflates anything itself. It either returns a
   * binding with every view found or throws; it never returns a partial binding.
   */
  @NonNull
  public static PopupFoodCatalogEditBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // Each lookup sets id before searching, so when a search returns null the labelled break
    // leaves the block with id naming exactly that view. Checks run in the listed order: if
    // carbsText and fatText are both absent, the search stops at carbsText, only that id is
    // reported, and fatText is never looked up.
    missingId: {
      id = R.id.amountText;
      // The search is scoped to views under rootView. Assigning to TextView relies on the layout
      // declaring amountText as a TextView or subclass; a view of another class fails here with
      // ClassCastException instead of the missing-view error.
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.backspaceButton;
      TextView backspaceButton = ViewBindings.findChildViewById(rootView, id);
      if (backspaceButton == null) {
        break missingId;
      }

      id = R.id.carbsText;
      TextView carbsText = ViewBindings.findChildViewById(rootView, id);
      if (carbsText == null) {
        break missingId;
      }

      id = R.id.clearButton;
      TextView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.fatText;
      TextView fatText = ViewBindings.findChildViewById(rootView, id);
      if (fatText == null) {
        break missingId;
      }

      id = R.id.favoriteButton;
      ImageView favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.foodImage;
      ImageView foodImage = ViewBindings.findChildViewById(rootView, id);
      if (foodImage == null) {
        break missingId;
      }

      id = R.id.foodName;
      TextView foodName = ViewBindings.findChildViewById(rootView, id);
      if (foodName == null) {
        break missingId;
      }

      id = R.id.foodSummary;
      TextView foodSummary = ViewBindings.findChildViewById(rootView, id);
      if (foodSummary == null) {
        break missingId;
      }

      id = R.id.gramUnit;
      TextView gramUnit = ViewBindings.findChildViewById(rootView, id);
      if (gramUnit == null) {
        break missingId;
      }

      id = R.id.key0;
      TextView key0 = ViewBindings.findChildViewById(rootView, id);
      if (key0 == null) {
        break missingId;
      }

      id = R.id.key1;
      TextView key1 = ViewBindings.findChildViewById(rootView, id);
      if (key1 == null) {
        break missingId;
      }

      id = R.id.key2;
      TextView key2 = ViewBindings.findChildViewById(rootView, id);
      if (key2 == null) {
        break missingId;
      }

      id = R.id.key3;
      TextView key3 = ViewBindings.findChildViewById(rootView, id);
      if (key3 == null) {
        break missingId;
      }

      id = R.id.key4;
      TextView key4 = ViewBindings.findChildViewById(rootView, id);
      if (key4 == null) {
        break missingId;
      }

      id = R.id.key5;
      TextView key5 = ViewBindings.findChildViewById(rootView, id);
      if (key5 == null) {
        break missingId;
      }

      id = R.id.key6;
      TextView key6 = ViewBindings.findChildViewById(rootView, id);
      if (key6 == null) {
        break missingId;
      }

      id = R.id.key7;
      TextView key7 = ViewBindings.findChildViewById(rootView, id);
      if (key7 == null) {
        break missingId;
      }

      id = R.id.key8;
      TextView key8 = ViewBindings.findChildViewById(rootView, id);
      if (key8 == null) {
        break missingId;
      }

      id = R.id.key9;
      TextView key9 = ViewBindings.findChildViewById(rootView, id);
      if (key9 == null) {
        break missingId;
      }

      id = R.id.keyDot;
      TextView keyDot = ViewBindings.findChildViewById(rootView, id);
      if (keyDot == null) {
        break missingId;
      }

      id = R.id.keypad;
      GridLayout keypad = ViewBindings.findChildViewById(rootView, id);
      if (keypad == null) {
        break missingId;
      }

      id = R.id.macroRow;
      LinearLayout macroRow = ViewBindings.findChildViewById(rootView, id);
      if (macroRow == null) {
        break missingId;
      }

      id = R.id.portionUnit;
      TextView portionUnit = ViewBindings.findChildViewById(rootView, id);
      if (portionUnit == null) {
        break missingId;
      }

      id = R.id.proteinText;
      TextView proteinText = ViewBindings.findChildViewById(rootView, id);
      if (proteinText == null) {
        break missingId;
      }

      // Reached only when all twenty-six lookups returned a view. The cast requires the root
      // passed in to be a LinearLayout; any other root class throws ClassCastException here.
      return new PopupFoodCatalogEditBinding((LinearLayout) rootView, amountText, backspaceButton,
          carbsText, clearButton, confirmButton, fatText, favoriteButton, foodImage, foodName,
          foodSummary, gramUnit, key0, key1, key2, key3, key4, key5, key6, key7, key8, key9, keyDot,
          keypad, macroRow, portionUnit, proteinText);
    }
    // Reached only through a break, so id holds the first missing view. getResourceName turns it
    // into the package:type/entry form; for example, a missing keypad yields "Missing required
    // view with ID: com.thin.app:id/keypad".
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking a required view always fails at bind time with this NullPointerException;
    // it never shows up later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
