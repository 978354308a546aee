/*
 * Wraps a category header row of the food collection list whose whole layout is a single TextView.
 * rootView and categoryName end up as the same view object, so text set through either one shows
 * on the same header.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.thin.app.R;

public final class ItemFoodCollectionCategoryBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView categoryName;

  private ItemFoodCollectionCategoryBinding(@NonNull TextView rootView,
      @NonNull TextView categoryName) {
    this.rootView = rootView;
    this.categoryName = categoryName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFoodCollectionCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the header is created detached and its root layout attributes are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFoodCollectionCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Choosing to attach adds the header to parent through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_food_collection_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFoodCollectionCategoryBinding bind(@NonNull View rootView) {
    // A null root throws with the message rootView before either cast runs.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child lookup here, because the root itself is the category name view. A root
    // that is not a TextView throws ClassCastException.
    TextView categoryName = (TextView) rootView;

    return new ItemFoodCollectionCategoryBinding((TextView) rootView, categoryName);
  }
}
