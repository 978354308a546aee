/*
 * Binds popup_food_detail_more, a ConstraintLayout root with three text views: cancelButton,
 * downloadStickerButton and saveLibraryButton. Callers either inflate the layout or pass an
 * existing root to bind. bind returns only when all three views exist and otherwise throws naming
 * the first absent one.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupFoodDetailMoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView downloadStickerButton;

  @NonNull
  public final TextView saveLibraryButton;

  /**
   * bind is the only caller and has already found all three views, so every reference is non-null.
   */
  private PopupFoodDetailMoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cancelButton, @NonNull TextView downloadStickerButton,
      @NonNull TextView saveLibraryButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.downloadStickerButton = downloadStickerButton;
    this.saveLibraryButton = saveLibraryButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFoodDetailMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFoodDetailMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only affects the root's layout parameters here. Attaching follows only when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.popup_food_detail_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFoodDetailMoreBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // Lookups run cancelButton, downloadStickerButton, saveLibraryButton, and the first missing
    // one ends the block with id pointing at it.
    missingId: {
      id = R.id.cancelButton;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.downloadStickerButton;
      TextView downloadStickerButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadStickerButton == null) {
        break missingId;
      }

      id = R.id.saveLibraryButton;
      TextView saveLibraryButton = ViewBindings.findChildViewById(rootView, id);
      if (saveLibraryButton == null) {
        break missingId;
      }

      return new PopupFoodDetailMoreBinding((ConstraintLayout) rootView, cancelButton,
          downloadStickerButton, saveLibraryButton);
    }
    // If only saveLibraryButton is absent, the exception reads "Missing required view with ID:
    // com.thin.app:id/saveLibraryButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
