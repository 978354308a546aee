/*
 * Binds one day cell from item_home_week_day: a calorie status dot View plus day and week
 * TextViews inside a LinearLayout root. Both inflate overloads feed bind, which checks the three
 * children in the order calorieStatusDot, dayLabel, weekLabel. It returns a binding holding them,
 * or throws naming the first one absent.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class ItemHomeWeekDayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as plain View, so any view class with this id binds.
   */
  @NonNull
  public final View calorieStatusDot;

  @NonNull
  public final TextView dayLabel;

  @NonNull
  public final TextView weekLabel;

  private ItemHomeWeekDayBinding(@NonNull LinearLayout rootView,
      @NonNull View calorieStatusDot, @NonNull TextView dayLabel, @NonNull TextView weekLabel) {
    this.rootView = rootView;
    this.calorieStatusDot = calorieStatusDot;
    this.dayLabel = dayLabel;
    this.weekLabel = weekLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeWeekDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeWeekDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The item is inflated detached, so this returns its own root. Attaching, when asked, happens
    // on the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_home_week_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeWeekDayBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.calorieStatusDot;
      View calorieStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (calorieStatusDot == null) {
        break missingId;
      }

      id = R.id.dayLabel;
      TextView dayLabel = ViewBindings.findChildViewById(rootView, id);
      if (dayLabel == null) {
        break missingId;
      }

      id = R.id.weekLabel;
      // Reached only after both earlier views were found, so a missing weekLabel alone gives an
      // error naming weekLabel.
      TextView weekLabel = ViewBindings.findChildViewById(rootView, id);
      if (weekLabel == null) {
        break missingId;
      }

      return new ItemHomeWeekDayBinding((LinearLayout) rootView, calorieStatusDot, dayLabel,
          weekLabel);
    }
    // Resolves the failed id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
