/*
 * Wraps one feedback image tile that shows a shaped preview image with a remove button over it,
 * under a FrameLayout root. inflate builds the tile from its layout and passes the root to bind.
 * bind resolves the preview and the remove button by id and fails fast if either one is missing.
 * Because of that, a built binding always holds both views, ready for the caller to load an image
 * and attach a remove click handler.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.thin.app.R;

public final class ItemFeedbackImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ShapeableImageView imagePreview;

  @NonNull
  public final ImageView removeImageButton;

  private ItemFeedbackImageBinding(@NonNull FrameLayout rootView,
      @NonNull ShapeableImageView imagePreview, @NonNull ImageView removeImageButton) {
    this.rootView = rootView;
    this.imagePreview = imagePreview;
    this.removeImageButton = removeImageButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeedbackImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the tile is created detached and its root layout attributes are not
    // resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeedbackImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView keeps the returned root as the tile
    // itself. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.item_feedback_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedbackImageBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id and is reported if that view is missing.
    int id;
    // imagePreview is searched first, then removeImageButton. A miss on the first one skips the
    // second lookup entirely.
    missingId: {
      id = R.id.imagePreview;
      ShapeableImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.removeImageButton;
      ImageView removeImageButton = ViewBindings.findChildViewById(rootView, id);
      if (removeImageButton == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, which throws ClassCastException if the layout root is
      // another type.
      return new ItemFeedbackImageBinding((FrameLayout) rootView, imagePreview, removeImageButton);
    }
    // The exception message carries the resource name of whichever of the two ids failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
