/*
 * Gives typed access to the three unit TextViews of the popup_weight_unit_menu layout, whose root
 * must be a FrameLayout. PopupWeightEditBinding reads the same three ids, but each binding
 * searches only the tree it is given, so the views it returns belong to that tree.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupWeightUnitMenuBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView unitJin;

  @NonNull
  public final TextView unitKilogram;

  @NonNull
  public final TextView unitPound;

  private PopupWeightUnitMenuBinding(@NonNull FrameLayout rootView, @NonNull TextView unitJin,
      @NonNull TextView unitKilogram, @NonNull TextView unitPound) {
    this.rootView = rootView;
    this.unitJin = unitJin;
    this.unitKilogram = unitKilogram;
    this.unitPound = unitPound;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWeightUnitMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWeightUnitMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so bind receives the FrameLayout root and not parent. A true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.popup_weight_unit_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWeightUnitMenuBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The lookup order is unitJin, unitKilogram, unitPound. If both unitKilogram and unitPound are
    // missing, only unitKilogram appears in the message.
    missingId: {
      id = R.id.unitJin;
      TextView unitJin = ViewBindings.findChildViewById(rootView, id);
      if (unitJin == null) {
        break missingId;
      }

      id = R.id.unitKilogram;
      TextView unitKilogram = ViewBindings.findChildViewById(rootView, id);
      if (unitKilogram == null) {
        break missingId;
      }

      id = R.id.unitPound;
      TextView unitPound = ViewBindings.findChildViewById(rootView, id);
      if (unitPound == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout, even when all three
      // ids were found under it.
      return new PopupWeightUnitMenuBinding((FrameLayout) rootView, unitJin, unitKilogram,
          unitPound);
    }
    // The resource name of the failed id, in package:type/entry form, identifies the missing view
    // in the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
