/*
 * Wraps the popup_water_beverages layout, whose binding exposes only its LinearLayout root and no
 * child views. inflate builds the layout and passes it to bind, which checks for null and casts
 * the root.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.thin.app.R;

public final class PopupWaterBeveragesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PopupWaterBeveragesBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWaterBeveragesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWaterBeveragesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only used for layout params; attaching is done manually below, and a null
    // parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.popup_water_beverages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWaterBeveragesBinding bind(@NonNull View rootView) {
    // With no children to check, this null test is the only validation, and it fails with the
    // plain message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not a LinearLayout.
    return new PopupWaterBeveragesBinding((LinearLayout) rootView);
  }
}
