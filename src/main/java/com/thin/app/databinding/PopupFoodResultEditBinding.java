/*
 * Collects typed references to every required view of the popup_food_result_edit layout into one
 * object, so callers read fields instead of repeating id lookups. Either inflate builds the view
 * tree and passes its root to bind, or a caller that already holds the tree calls bind directly.
 * bind resolves all 39 ids in one pass and calls the private constructor only after every lookup
 * succeeds. After construction the object holds only these references and the root, and none of
 * them change.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

/**
 * Instances come only from bind, because the constructor is private, so every field of an existing
 * instance refers to a view inside the tree that getRoot returns.
 */
public final class PopupFoodResultEditBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; typed as ConstraintLayout because bind casts the
   * incoming root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Carbs, fat, kcal, protein, portion and weight each have a ConstraintLayout row, an ImageView
   * arrow, a value TextView and a unit TextView. Carbs, fat and protein also have a label, and
   * portion has portionHint in place of a label. bind requires every field in each group, so
   * removing one view from the layout breaks the whole binding.
   */
  @NonNull
  public final ImageView carbsArrow;

  @NonNull
  public final TextView carbsLabel;

  @NonNull
  public final ConstraintLayout carbsRow;

  @NonNull
  public final TextView carbsUnit;

  @NonNull
  public final TextView carbsValue;

  /**
   * Both buttons are bound as ImageView. If the layout changes either one to another view class,
   * the error only shows at runtime, when bind's lookup casts the result.
   */
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView confirmButton;

  @NonNull
  public final ImageView fatArrow;

  @NonNull
  public final TextView fatLabel;

  @NonNull
  public final ConstraintLayout fatRow;

  @NonNull
  public final TextView fatUnit;

  @NonNull
  public final TextView fatValue;

  /**
   * The only scroll container bound here; the rows and inputs are looked up by id from the root
   * whether or not they sit inside it.
   */
  @NonNull
  public final NestedScrollView formScroll;

  @NonNull
  public final ImageView kcalArrow;

  @NonNull
  public final ConstraintLayout kcalRow;

  @NonNull
  public final TextView kcalUnit;

  @NonNull
  public final TextView kcalValue;

  /**
   * The meal group has a row, an arrow and a value but no unit or label view.
   */
  @NonNull
  public final ImageView mealArrow;

  @NonNull
  public final ConstraintLayout mealRow;

  @NonNull
  public final TextView mealValue;

  /**
   * nameInput and noteInput are the only views here typed as EditText, so they are the only
   * editable fields in this binding.
   */
  @NonNull
  public final EditText nameInput;

  @NonNull
  public final EditText noteInput;

  @NonNull
  public final ImageView portionArrow;

  @NonNull
  public final TextView portionHint;

  @NonNull
  public final ConstraintLayout portionRow;

  @NonNull
  public final TextView portionUnit;

  @NonNull
  public final TextView portionValue;

  @NonNull
  public final ImageView proteinArrow;

  @NonNull
  public final TextView proteinLabel;

  @NonNull
  public final ConstraintLayout proteinRow;

  @NonNull
  public final TextView proteinUnit;

  @NonNull
  public final TextView proteinValue;

  /**
   * The time header is laid out like the rows, as a ConstraintLayout with its own arrow and text,
   * but it has no value or unit view.
   */
  @NonNull
  public final ConstraintLayout timeHeader;

  @NonNull
  public final ImageView timeHeaderArrow;

  @NonNull
  public final TextView timeHeaderText;

  @NonNull
  public final ImageView weightArrow;

  @NonNull
  public final ConstraintLayout weightRow;

  @NonNull
  public final TextView weightUnit;

  @NonNull
  public final TextView weightValue;

  private PopupFoodResultEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView carbsArrow, @NonNull TextView carbsLabel,
      @NonNull ConstraintLayout carbsRow, @NonNull TextView carbsUnit,
      @NonNull TextView carbsValue, @NonNull ImageView closeButton,
      @NonNull ImageView confirmButton, @NonNull ImageView fatArrow, @NonNull TextView fatLabel,
      @NonNull ConstraintLayout fatRow, @NonNull TextView fatUnit, @NonNull TextView fatValue,
      @NonNull NestedScrollView formScroll, @NonNull ImageView kcalArrow,
      @NonNull ConstraintLayout kcalRow, @NonNull TextView kcalUnit, @NonNull TextView kcalValue,
      @NonNull ImageView mealArrow, @NonNull ConstraintLayout mealRow, @NonNull TextView mealValue,
      @NonNull EditText nameInput, @NonNull EditText noteInput, @NonNull ImageView portionArrow,
      @NonNull TextView portionHint, @NonNull ConstraintLayout portionRow,
      @NonNull TextView portionUnit, @NonNull TextView portionValue,
      @NonNull ImageView proteinArrow, @NonNull TextView proteinLabel,
      @NonNull ConstraintLayout proteinRow, @NonNull TextView proteinUnit,
      @NonNull TextView proteinValue, @NonNull ConstraintLayout timeHeader,
      @NonNull ImageView timeHeaderArrow, @NonNull TextView timeHeaderText,
      @NonNull ImageView weightArrow, @NonNull ConstraintLayout weightRow,
      @NonNull TextView weightUnit, @NonNull TextView weightValue) {
    this.rootView = rootView;
    this.carbsArrow = carbsArrow;
    this.carbsLabel = carbsLabel;
    this.carbsRow = carbsRow;
    this.carbsUnit = carbsUnit;
    this.carbsValue = carbsValue;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.fatArrow = fatArrow;
    this.fatLabel = fatLabel;
    this.fatRow = fatRow;
    this.fatUnit = fatUnit;
    this.fatValue = fatValue;
    this.formScroll = formScroll;
    this.kcalArrow = kcalArrow;
    this.kcalRow = kcalRow;
    this.kcalUnit = kcalUnit;
    this.kcalValue = kcalValue;
    this.mealArrow = mealArrow;
    this.mealRow = mealRow;
    this.mealValue = mealValue;
    this.nameInput = nameInput;
    this.noteInput = noteInput;
    this.portionArrow = portionArrow;
    this.portionHint = portionHint;
    this.portionRow = portionRow;
    this.portionUnit = portionUnit;
    this.portionValue = portionValue;
    this.proteinArrow = proteinArrow;
    this.proteinLabel = proteinLabel;
    this.proteinRow = proteinRow;
    this.proteinUnit = proteinUnit;
    this.proteinValue = proteinValue;
    this.timeHeader = timeHeader;
    this.timeHeaderArrow = timeHeaderArrow;
    this.timeHeaderText = timeHeaderText;
    this.weightArrow = weightArrow;
    this.weightRow = weightRow;
    this.weightUnit = weightUnit;
    this.weightValue = weightValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFoodResultEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFoodResultEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because attaching there would return the parent
    // instead of the new root, and bind needs the root. The parent is still passed so that the
    // root gets layout params suited to it.
    View root = inflater.inflate(R.layout.popup_food_result_edit, parent, false);
    // Passing true with a null parent throws NullPointerException at addView, so attaching
    // requires a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView. If a required view is missing, the exception comes after the root
    // has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static PopupFoodResultEditBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any lookup that returns null breaks out of this labeled block to the throw below. The return
    // inside is reached only when all 39 lookups succeed.
    missingId: {
      // id is set before each lookup so that after a break it still holds the id that failed.
      // Lookups run in alphabetical field order, so if both carbsLabel and weightValue are absent,
      // the message names carbsLabel.
      id = R.id.carbsArrow;
      // findChildViewById is generic, and its result is cast to the declared type at this
      // assignment. A view with the right id but the wrong class throws ClassCastException here
      // rather than producing the missing-view message.
      ImageView carbsArrow = ViewBindings.findChildViewById(rootView, id);
      if (carbsArrow == null) {
        break missingId;
      }

      id = R.id.carbsLabel;
      TextView carbsLabel = ViewBindings.findChildViewById(rootView, id);
      if (carbsLabel == null) {
        break missingId;
      }

      id = R.id.carbsRow;
      ConstraintLayout carbsRow = ViewBindings.findChildViewById(rootView, id);
      if (carbsRow == null) {
        break missingId;
      }

      id = R.id.carbsUnit;
      TextView carbsUnit = ViewBindings.findChildViewById(rootView, id);
      if (carbsUnit == null) {
        break missingId;
      }

      id = R.id.carbsValue;
      TextView carbsValue = ViewBindings.findChildViewById(rootView, id);
      if (carbsValue == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      ImageView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.fatArrow;
      ImageView fatArrow = ViewBindings.findChildViewById(rootView, id);
      if (fatArrow == null) {
        break missingId;
      }

      id = R.id.fatLabel;
      TextView fatLabel = ViewBindings.findChildViewById(rootView, id);
      if (fatLabel == null) {
        break missingId;
      }

      id = R.id.fatRow;
      ConstraintLayout fatRow = ViewBindings.findChildViewById(rootView, id);
      if (fatRow == null) {
        break missingId;
      }

      id = R.id.fatUnit;
      TextView fatUnit = ViewBindings.findChildViewById(rootView, id);
      if (fatUnit == null) {
        break missingId;
      }

      id = R.id.fatValue;
      TextView fatValue = ViewBindings.findChildViewById(rootView, id);
      if (fatValue == null) {
        break missingId;
      }

      id = R.id.formScroll;
      NestedScrollView formScroll = ViewBindings.findChildViewById(rootView, id);
      if (formScroll == null) {
        break missingId;
      }

      id = R.id.kcalArrow;
      ImageView kcalArrow = ViewBindings.findChildViewById(rootView, id);
      if (kcalArrow == null) {
        break missingId;
      }

      id = R.id.kcalRow;
      ConstraintLayout kcalRow = ViewBindings.findChildViewById(rootView, id);
      if (kcalRow == null) {
        break missingId;
      }

      id = R.id.kcalUnit;
      TextView kcalUnit = ViewBindings.findChildViewById(rootView, id);
      if (kcalUnit == null) {
        break missingId;
      }

      id = R.id.kcalValue;
      TextView kcalValue = ViewBindings.findChildViewById(rootView, id);
      if (kcalValue == null) {
        break missingId;
      }

      id = R.id.mealArrow;
      ImageView mealArrow = ViewBindings.findChildViewById(rootView, id);
      if (mealArrow == null) {
        break missingId;
      }

      id = R.id.mealRow;
      ConstraintLayout mealRow = ViewBindings.findChildViewById(rootView, id);
      if (mealRow == null) {
        break missingId;
      }

      id = R.id.mealValue;
      TextView mealValue = ViewBindings.findChildViewById(rootView, id);
      if (mealValue == null) {
        break missingId;
      }

      id = R.id.nameInput;
      EditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.noteInput;
      EditText noteInput = ViewBindings.findChildViewById(rootView, id);
      if (noteInput == null) {
        break missingId;
      }

      id = R.id.portionArrow;
      ImageView portionArrow = ViewBindings.findChildViewById(rootView, id);
      if (portionArrow == null) {
        break missingId;
      }

      id = R.id.portionHint;
      TextView portionHint = ViewBindings.findChildViewById(rootView, id);
      if (portionHint == null) {
        break missingId;
      }

      id = R.id.portionRow;
      ConstraintLayout portionRow = ViewBindings.findChildViewById(rootView, id);
      if (portionRow == null) {
        break missingId;
      }

      id = R.id.portionUnit;
      TextView portionUnit = ViewBindings.findChildViewById(rootView, id);
      if (portionUnit == null) {
        break missingId;
      }

      id = R.id.portionValue;
      TextView portionValue = ViewBindings.findChildViewById(rootView, id);
      if (portionValue == null) {
        break missingId;
      }

      id = R.id.proteinArrow;
      ImageView proteinArrow = ViewBindings.findChildViewById(rootView, id);
      if (proteinArrow == null) {
        break missingId;
      }

      id = R.id.proteinLabel;
      TextView proteinLabel = ViewBindings.findChildViewById(rootView, id);
      if (proteinLabel == null) {
        break missingId;
      }

      id = R.id.proteinRow;
      ConstraintLayout proteinRow = ViewBindings.findChildViewById(rootView, id);
      if (proteinRow == null) {
        break missingId;
      }

      id = R.id.proteinUnit;
      TextView proteinUnit = ViewBindings.findChildViewById(rootView, id);
      if (proteinUnit == null) {
        break missingId;
      }

      id = R.id.proteinValue;
      TextView proteinValue = ViewBindings.findChildViewById(rootView, id);
      if (proteinValue == null) {
        break missingId;
      }

      id = R.id.timeHeader;
      ConstraintLayout timeHeader = ViewBindings.findChildViewById(rootView, id);
      if (timeHeader == null) {
        break missingId;
      }

      id = R.id.timeHeaderArrow;
      ImageView timeHeaderArrow = ViewBindings.findChildViewById(rootView, id);
      if (timeHeaderArrow == null) {
        break missingId;
      }

      id = R.id.timeHeaderText;
      TextView timeHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (timeHeaderText == null) {
        break missingId;
      }

      id = R.id.weightArrow;
      ImageView weightArrow = ViewBindings.findChildViewById(rootView, id);
      if (weightArrow == null) {
        break missingId;
      }

      id = R.id.weightRow;
      ConstraintLayout weightRow = ViewBindings.findChildViewById(rootView, id);
      if (weightRow == null) {
        break missingId;
      }

      id = R.id.weightUnit;
      TextView weightUnit = ViewBindings.findChildViewById(rootView, id);
      if (weightUnit == null) {
        break missingId;
      }

      id = R.id.weightValue;
      TextView weightValue = ViewBindings.findChildViewById(rootView, id);
      if (weightValue == null) {
        break missingId;
      }

      // The root is cast only after every child lookup succeeds. A root that is not a
      // ConstraintLayout throws ClassCastException at this point.
      return new PopupFoodResultEditBinding((ConstraintLayout) rootView, carbsArrow, carbsLabel,
          carbsRow, carbsUnit, carbsValue, closeButton, confirmButton, fatArrow, fatLabel, fatRow,
          fatUnit, fatValue, formScroll, kcalArrow, kcalRow, kcalUnit, kcalValue, mealArrow,
          mealRow, mealValue, nameInput, noteInput, portionArrow, portionHint, portionRow,
          portionUnit, portionValue, proteinArrow, proteinLabel, proteinRow, proteinUnit,
          proteinValue, timeHeader, timeHeaderArrow, timeHeaderText, weightArrow, weightRow,
          weightUnit, weightValue);
    }
    // Turns the numeric id into its resource name so the message names the view that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, so a caller catching that type to handle
    // missing views also catches unrelated null errors.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
