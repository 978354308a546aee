/*
 * Gives typed access to the widget_calorie_share_small_self layout's self avatar, food image, food
 * name, kcal text and record-kcal text. Callers reach bind either through inflate or with a root
 * they already have. bind checks the root type, then finds all five views, and only then runs the
 * private constructor, so every public field of an instance is non-null.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class WidgetCalorieShareSmallSelfBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same FrameLayout as rootView. bind fills it by casting the root, with no lookup.
   */
  @NonNull
  public final FrameLayout widgetRoot;

  @NonNull
  public final ImageView widgetSelfAvatar;

  @NonNull
  public final ImageView widgetSelfFoodImage;

  @NonNull
  public final TextView widgetSelfFoodName;

  @NonNull
  public final TextView widgetSelfKcal;

  @NonNull
  public final TextView widgetSelfRecordKcal;

  private WidgetCalorieShareSmallSelfBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout widgetRoot, @NonNull ImageView widgetSelfAvatar,
      @NonNull ImageView widgetSelfFoodImage, @NonNull TextView widgetSelfFoodName,
      @NonNull TextView widgetSelfKcal, @NonNull TextView widgetSelfRecordKcal) {
    this.rootView = rootView;
    this.widgetRoot = widgetRoot;
    this.widgetSelfAvatar = widgetSelfAvatar;
    this.widgetSelfFoodImage = widgetSelfFoodImage;
    this.widgetSelfFoodName = widgetSelfFoodName;
    this.widgetSelfKcal = widgetSelfKcal;
    this.widgetSelfRecordKcal = widgetSelfRecordKcal;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCalorieShareSmallSelfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCalorieShareSmallSelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching is left to the addView below, so the
    // root is added at most once.
    View root = inflater.inflate(R.layout.widget_calorie_share_small_self, parent, false);
    // When attachToParent is true, parent must be non-null; a null parent makes addView throw a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCalorieShareSmallSelfBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception below.
    int id;
    // A failed lookup breaks out of this block with id holding the id it tried. Success returns
    // from inside, so the code after the block runs only when a view is missing.
    missingId: {
      // This cast runs before any lookup. A root that is not a FrameLayout throws
      // ClassCastException at once, before any missing-view check, and before id has ever been
      // assigned.
      FrameLayout widgetRoot = (FrameLayout) rootView;

      id = R.id.widgetSelfAvatar;
      ImageView widgetSelfAvatar = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfAvatar == null) {
        break missingId;
      }

      id = R.id.widgetSelfFoodImage;
      ImageView widgetSelfFoodImage = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfFoodImage == null) {
        break missingId;
      }

      id = R.id.widgetSelfFoodName;
      TextView widgetSelfFoodName = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfFoodName == null) {
        break missingId;
      }

      id = R.id.widgetSelfKcal;
      TextView widgetSelfKcal = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfKcal == null) {
        break missingId;
      }

      id = R.id.widgetSelfRecordKcal;
      TextView widgetSelfRecordKcal = ViewBindings.findChildViewById(rootView, id);
      if (widgetSelfRecordKcal == null) {
        break missingId;
      }

      return new WidgetCalorieShareSmallSelfBinding((FrameLayout) rootView, widgetRoot,
          widgetSelfAvatar, widgetSelfFoodImage, widgetSelfFoodName, widgetSelfKcal,
          widgetSelfRecordKcal);
    }
    // Example: if widgetSelfFoodImage is absent, only the avatar lookup has passed, and the
    // message ends in "id/widgetSelfFoodImage". Any later missing views go unreported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
