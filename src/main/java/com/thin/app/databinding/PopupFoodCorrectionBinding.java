/*
 * Binds popup_food_correction, a ConstraintLayout root with title, description, examples, count,
 * clear and submit text views, an EditText, and a correctionInputContainer FrameLayout. Either
 * inflate method funnels into bind, which checks all eight ids in a fixed order before building
 * the binding. The binding keeps no state beyond these final references; whatever the user types
 * lives in the EditText itself.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupFoodCorrectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView correctionClear;

  @NonNull
  public final TextView correctionCount;

  @NonNull
  public final TextView correctionDescription;

  @NonNull
  public final TextView correctionExamples;

  /**
   * The only editable view in the binding; its current text is read or changed through this
   * reference.
   */
  @NonNull
  public final EditText correctionInput;

  @NonNull
  public final FrameLayout correctionInputContainer;

  @NonNull
  public final TextView correctionSubmit;

  @NonNull
  public final TextView correctionTitle;

  /**
   * Private and without checks: bind has verified all eight views before calling this.
   */
  private PopupFoodCorrectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView correctionClear, @NonNull TextView correctionCount,
      @NonNull TextView correctionDescription, @NonNull TextView correctionExamples,
      @NonNull EditText correctionInput, @NonNull FrameLayout correctionInputContainer,
      @NonNull TextView correctionSubmit, @NonNull TextView correctionTitle) {
    this.rootView = rootView;
    this.correctionClear = correctionClear;
    this.correctionCount = correctionCount;
    this.correctionDescription = correctionDescription;
    this.correctionExamples = correctionExamples;
    this.correctionInput = correctionInput;
    this.correctionInputContainer = correctionInputContainer;
    this.correctionSubmit = correctionSubmit;
    this.correctionTitle = correctionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFoodCorrectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and stays detached until
    // the caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFoodCorrectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the layout root and not parent.
    // Attaching happens below only when requested, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.popup_food_correction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFoodCorrectionBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // Lookup order decides which id is reported: if correctionInput and correctionTitle are both
    // missing, id stops at R.id.correctionInput and correctionTitle is never searched.
    missingId: {
      id = R.id.correctionClear;
      TextView correctionClear = ViewBindings.findChildViewById(rootView, id);
      if (correctionClear == null) {
        break missingId;
      }

      id = R.id.correctionCount;
      TextView correctionCount = ViewBindings.findChildViewById(rootView, id);
      if (correctionCount == null) {
        break missingId;
      }

      id = R.id.correctionDescription;
      TextView correctionDescription = ViewBindings.findChildViewById(rootView, id);
      if (correctionDescription == null) {
        break missingId;
      }

      id = R.id.correctionExamples;
      TextView correctionExamples = ViewBindings.findChildViewById(rootView, id);
      if (correctionExamples == null) {
        break missingId;
      }

      id = R.id.correctionInput;
      // If the layout declares correctionInput as a class that is not an EditText, this assignment
      // fails with ClassCastException rather than the missing-view error.
      EditText correctionInput = ViewBindings.findChildViewById(rootView, id);
      if (correctionInput == null) {
        break missingId;
      }

      id = R.id.correctionInputContainer;
      FrameLayout correctionInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (correctionInputContainer == null) {
        break missingId;
      }

      id = R.id.correctionSubmit;
      TextView correctionSubmit = ViewBindings.findChildViewById(rootView, id);
      if (correctionSubmit == null) {
        break missingId;
      }

      id = R.id.correctionTitle;
      TextView correctionTitle = ViewBindings.findChildViewById(rootView, id);
      if (correctionTitle == null) {
        break missingId;
      }

      // Reached only when all eight views were found. The cast requires a ConstraintLayout root
      // and throws ClassCastException for any other class.
      return new PopupFoodCorrectionBinding((ConstraintLayout) rootView, correctionClear,
          correctionCount, correctionDescription, correctionExamples, correctionInput,
          correctionInputContainer, correctionSubmit, correctionTitle);
    }
    // id names the first missing view in lookup order; getResourceName gives its
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
