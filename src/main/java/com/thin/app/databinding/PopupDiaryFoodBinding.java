/*
 * Wraps the popup_diary_food layout, whose root LinearLayout is itself the food picker container,
 * so no child lookups are done. The foodPickerContent field and getRoot return the same object.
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

public final class PopupDiaryFoodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout foodPickerContent;

  private PopupDiaryFoodBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout foodPickerContent) {
    this.rootView = rootView;
    this.foodPickerContent = foodPickerContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupDiaryFoodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupDiaryFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_diary_food, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupDiaryFoodBinding bind(@NonNull View rootView) {
    // Without this check, a null root would pass both casts and yield a binding whose fields are
    // null; here it fails at once with a message naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // foodPickerContent is not searched for among descendants; it is the root cast to
    // LinearLayout, so a root of any other type throws ClassCastException.
    LinearLayout foodPickerContent = (LinearLayout) rootView;

    return new PopupDiaryFoodBinding((LinearLayout) rootView, foodPickerContent);
  }
}
