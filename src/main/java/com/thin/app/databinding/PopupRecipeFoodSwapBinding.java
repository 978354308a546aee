/*
 * Binds the recipe food swap popup, the largest of these layouts, to twenty-two typed child
 * references plus its ConstraintLayout root. The inflate overloads create the view tree from the
 * layout resource and pass its root to bind, which resolves every child by ID in one pass and
 * builds the binding only when all are present. The input, loading and candidate containers, the
 * loading images, the progress bar and the text and button views are all required at once, so the
 * layout must include each of them regardless of which part is on screen. Missing or wrongly typed
 * children make bind throw instead of returning a partial binding.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupRecipeFoodSwapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView calorieText;

  @NonNull
  public final TextView candidateEmptyText;

  @NonNull
  public final LinearLayout candidateGroup;

  @NonNull
  public final ScrollView candidateScroll;

  @NonNull
  public final LinearLayout candidateState;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView confirmButton;

  @NonNull
  public final TextView countText;

  /**
   * Typed as EditText, so the view under this ID in the layout must be an EditText or a subclass
   * of it.
   */
  @NonNull
  public final EditText demandInput;

  /**
   * Declared as a plain View, so any view type in the layout satisfies this field; callers get
   * only the View API through it.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout inputState;

  @NonNull
  public final ImageView loadingBanana;

  @NonNull
  public final ImageView loadingEgg;

  @NonNull
  public final LinearLayout loadingState;

  @NonNull
  public final ImageView loadingVegetable;

  @NonNull
  public final ProgressBar matchProgress;

  @NonNull
  public final LinearLayout metaRow;

  @NonNull
  public final TextView portionText;

  @NonNull
  public final ImageView removeFoodButton;

  @NonNull
  public final TextView resetButton;

  @NonNull
  public final TextView searchButton;

  @NonNull
  public final TextView titleText;

  private PopupRecipeFoodSwapBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView calorieText, @NonNull TextView candidateEmptyText,
      @NonNull LinearLayout candidateGroup, @NonNull ScrollView candidateScroll,
      @NonNull LinearLayout candidateState, @NonNull ImageView closeButton,
      @NonNull TextView confirmButton, @NonNull TextView countText, @NonNull EditText demandInput,
      @NonNull View divider, @NonNull LinearLayout inputState, @NonNull ImageView loadingBanana,
      @NonNull ImageView loadingEgg, @NonNull LinearLayout loadingState,
      @NonNull ImageView loadingVegetable, @NonNull ProgressBar matchProgress,
      @NonNull LinearLayout metaRow, @NonNull TextView portionText,
      @NonNull ImageView removeFoodButton, @NonNull TextView resetButton,
      @NonNull TextView searchButton, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.calorieText = calorieText;
    this.candidateEmptyText = candidateEmptyText;
    this.candidateGroup = candidateGroup;
    this.candidateScroll = candidateScroll;
    this.candidateState = candidateState;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.countText = countText;
    this.demandInput = demandInput;
    this.divider = divider;
    this.inputState = inputState;
    this.loadingBanana = loadingBanana;
    this.loadingEgg = loadingEgg;
    this.loadingState = loadingState;
    this.loadingVegetable = loadingVegetable;
    this.matchProgress = matchProgress;
    this.metaRow = metaRow;
    this.portionText = portionText;
    this.removeFoodButton = removeFoodButton;
    this.resetButton = resetButton;
    this.searchButton = searchButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupRecipeFoodSwapBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root is returned unattached, and its layout_ attributes
    // go unused until the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupRecipeFoodSwapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only to build layout parameters, never to attach;
    // attaching happens next, and only when attachToParent is true, in which case parent must not
    // be null.
    View root = inflater.inflate(R.layout.popup_recipe_food_swap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupRecipeFoodSwapBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before every lookup so that, when a lookup returns null, the break carries
    // the failing ID to the error path. With twenty-two lookups in fixed order, the first absent
    // view wins: if calorieText and candidateEmptyText are found but candidateGroup is not, the
    // message names candidateGroup and no later view is checked.
    missingId: {
      id = R.id.calorieText;
      TextView calorieText = ViewBindings.findChildViewById(rootView, id);
      if (calorieText == null) {
        break missingId;
      }

      id = R.id.candidateEmptyText;
      TextView candidateEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (candidateEmptyText == null) {
        break missingId;
      }

      id = R.id.candidateGroup;
      LinearLayout candidateGroup = ViewBindings.findChildViewById(rootView, id);
      if (candidateGroup == null) {
        break missingId;
      }

      id = R.id.candidateScroll;
      ScrollView candidateScroll = ViewBindings.findChildViewById(rootView, id);
      if (candidateScroll == null) {
        break missingId;
      }

      id = R.id.candidateState;
      LinearLayout candidateState = ViewBindings.findChildViewById(rootView, id);
      if (candidateState == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.countText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.demandInput;
      // findChildViewById returns whatever type the assignment asks for, so a view with this ID
      // that is not an EditText fails with a ClassCastException here rather than with the
      // missing-view error.
      EditText demandInput = ViewBindings.findChildViewById(rootView, id);
      if (demandInput == null) {
        break missingId;
      }

      id = R.id.divider;
      // Only presence is checked for divider; because the local is typed View, no class of view
      // under this ID can make the assignment fail.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.inputState;
      LinearLayout inputState = ViewBindings.findChildViewById(rootView, id);
      if (inputState == null) {
        break missingId;
      }

      id = R.id.loadingBanana;
      ImageView loadingBanana = ViewBindings.findChildViewById(rootView, id);
      if (loadingBanana == null) {
        break missingId;
      }

      id = R.id.loadingEgg;
      ImageView loadingEgg = ViewBindings.findChildViewById(rootView, id);
      if (loadingEgg == null) {
        break missingId;
      }

      id = R.id.loadingState;
      LinearLayout loadingState = ViewBindings.findChildViewById(rootView, id);
      if (loadingState == null) {
        break missingId;
      }

      id = R.id.loadingVegetable;
      ImageView loadingVegetable = ViewBindings.findChildViewById(rootView, id);
      if (loadingVegetable == null) {
        break missingId;
      }

      id = R.id.matchProgress;
      // As with every lookup here, a view found under this ID but of a class unrelated to
      // ProgressBar throws a ClassCastException at this assignment, which escapes bind directly.
      ProgressBar matchProgress = ViewBindings.findChildViewById(rootView, id);
      if (matchProgress == null) {
        break missingId;
      }

      id = R.id.metaRow;
      LinearLayout metaRow = ViewBindings.findChildViewById(rootView, id);
      if (metaRow == null) {
        break missingId;
      }

      id = R.id.portionText;
      TextView portionText = ViewBindings.findChildViewById(rootView, id);
      if (portionText == null) {
        break missingId;
      }

      id = R.id.removeFoodButton;
      ImageView removeFoodButton = ViewBindings.findChildViewById(rootView, id);
      if (removeFoodButton == null) {
        break missingId;
      }

      id = R.id.resetButton;
      TextView resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.searchButton;
      TextView searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all twenty-two lookups succeed; the arguments follow the constructor's
      // parameter order, which matches the alphabetical field order, so any added view must be
      // inserted at the same position in both.
      return new PopupRecipeFoodSwapBinding((ConstraintLayout) rootView, calorieText,
          candidateEmptyText, candidateGroup, candidateScroll, candidateState, closeButton,
          confirmButton, countText, demandInput, divider, inputState, loadingBanana, loadingEgg,
          loadingState, loadingVegetable, matchProgress, metaRow, portionText, removeFoodButton,
          resetButton, searchButton, titleText);
    }
    // getResourceName converts the recorded ID into its resource name, so the exception names the
    // missing view rather than showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
