/*
 * Binds the four views of item_weight_record to final fields: an arrow image, a divider and time
 * and weight texts under a ConstraintLayout root. inflate builds the tree from the layout and
 * passes it to bind. bind checks each child before the private constructor runs, so an instance
 * never holds a null view.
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

public final class ItemWeightRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView recordArrow;

  /**
   * Bound as a plain View, so a view of any class with this ID passes the lookup. Only its
   * presence is checked.
   */
  @NonNull
  public final View recordDivider;

  @NonNull
  public final TextView recordTime;

  @NonNull
  public final TextView recordWeight;

  /**
   * Called only from bind, with four views that were all found.
   */
  private ItemWeightRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView recordArrow, @NonNull View recordDivider, @NonNull TextView recordTime,
      @NonNull TextView recordWeight) {
    this.rootView = rootView;
    this.recordArrow = recordArrow;
    this.recordDivider = recordDivider;
    this.recordTime = recordTime;
    this.recordWeight = recordWeight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWeightRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWeightRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params while inflating. When attachToParent is true,
    // addView attaches the root and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_weight_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWeightRecordBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID that was not found.
    int id;
    // Lookups run in the order recordArrow, recordDivider, recordTime, recordWeight. A break
    // leaves id at the first one that was missing.
    missingId: {
      id = R.id.recordArrow;
      ImageView recordArrow = ViewBindings.findChildViewById(rootView, id);
      if (recordArrow == null) {
        break missingId;
      }

      id = R.id.recordDivider;
      View recordDivider = ViewBindings.findChildViewById(rootView, id);
      if (recordDivider == null) {
        break missingId;
      }

      id = R.id.recordTime;
      TextView recordTime = ViewBindings.findChildViewById(rootView, id);
      if (recordTime == null) {
        break missingId;
      }

      id = R.id.recordWeight;
      TextView recordWeight = ViewBindings.findChildViewById(rootView, id);
      if (recordWeight == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the bound tree is not a
      // ConstraintLayout.
      return new ItemWeightRecordBinding((ConstraintLayout) rootView, recordArrow, recordDivider,
          recordTime, recordWeight);
    }
    // Reached only through a break, and turns the ID of the missing view into its readable
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
