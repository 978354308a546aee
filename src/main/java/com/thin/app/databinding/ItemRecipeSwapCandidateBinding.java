/*
 * Binds the four views of item_recipe_swap_candidate to final fields: two texts and two images
 * under a ConstraintLayout root. inflate creates the tree from the layout and passes it to bind.
 * bind confirms each child exists before building the instance, so every field is non-null once an
 * instance exists.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class ItemRecipeSwapCandidateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView candidateDetail;

  @NonNull
  public final ImageView candidateImage;

  @NonNull
  public final TextView candidateName;

  /**
   * Bound as an ImageView like candidateImage. This class sets no state on it and only holds the
   * reference.
   */
  @NonNull
  public final ImageView candidateSelect;

  /**
   * Private, so every instance passes through the lookups in bind first.
   */
  private ItemRecipeSwapCandidateBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView candidateDetail, @NonNull ImageView candidateImage,
      @NonNull TextView candidateName, @NonNull ImageView candidateSelect) {
    this.rootView = rootView;
    this.candidateDetail = candidateDetail;
    this.candidateImage = candidateImage;
    this.candidateName = candidateName;
    this.candidateSelect = candidateSelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecipeSwapCandidateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is handed to the inflater only for layout params. When attachToParent is true the
   * root is added with addView, which needs parent to be non-null.
   */
  @NonNull
  public static ItemRecipeSwapCandidateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_recipe_swap_candidate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecipeSwapCandidateBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID that was not found.
    int id;
    // Lookups run in the order candidateDetail, candidateImage, candidateName, candidateSelect.
    // The first missing one stops the chain with id holding its ID.
    missingId: {
      id = R.id.candidateDetail;
      TextView candidateDetail = ViewBindings.findChildViewById(rootView, id);
      if (candidateDetail == null) {
        break missingId;
      }

      id = R.id.candidateImage;
      ImageView candidateImage = ViewBindings.findChildViewById(rootView, id);
      if (candidateImage == null) {
        break missingId;
      }

      id = R.id.candidateName;
      TextView candidateName = ViewBindings.findChildViewById(rootView, id);
      if (candidateName == null) {
        break missingId;
      }

      id = R.id.candidateSelect;
      ImageView candidateSelect = ViewBindings.findChildViewById(rootView, id);
      if (candidateSelect == null) {
        break missingId;
      }

      // Runs only after all four lookups. The cast fails with ClassCastException unless the tree's
      // root is a ConstraintLayout.
      return new ItemRecipeSwapCandidateBinding((ConstraintLayout) rootView, candidateDetail,
          candidateImage, candidateName, candidateSelect);
    }
    // Gives the exception the readable resource name of the missing view rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
