/*
 * Gives typed access to the popup_takeaway_permissions layout: a LinearLayout root holding three
 * rows, each paired with an action text view, plus a close text view. inflate builds the layout
 * and always passes it to bind; bind can also wrap a view inflated elsewhere. bind fetches seven
 * children by id in a fixed order. It fills the panel field from the root itself and builds the
 * holder only when every lookup succeeds.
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

public final class PopupTakeawayPermissionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView takeawayAccessibilityAction;

  /**
   * Each row and its action text view are separate lookups. The action is found anywhere under the
   * root, so the code here does not require it to sit inside its row.
   */
  @NonNull
  public final LinearLayout takeawayAccessibilityRow;

  @NonNull
  public final TextView takeawayAutoStartAction;

  @NonNull
  public final LinearLayout takeawayAutoStartRow;

  @NonNull
  public final TextView takeawayBatteryAction;

  @NonNull
  public final LinearLayout takeawayBatteryRow;

  @NonNull
  public final TextView takeawayPermissionClose;

  /**
   * Same object as rootView. It is filled by casting the root, not by an id lookup, so it can
   * never trigger the missing-view error.
   */
  @NonNull
  public final LinearLayout takeawayPermissionPanel;

  private PopupTakeawayPermissionsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView takeawayAccessibilityAction,
      @NonNull LinearLayout takeawayAccessibilityRow, @NonNull TextView takeawayAutoStartAction,
      @NonNull LinearLayout takeawayAutoStartRow, @NonNull TextView takeawayBatteryAction,
      @NonNull LinearLayout takeawayBatteryRow, @NonNull TextView takeawayPermissionClose,
      @NonNull LinearLayout takeawayPermissionPanel) {
    this.rootView = rootView;
    this.takeawayAccessibilityAction = takeawayAccessibilityAction;
    this.takeawayAccessibilityRow = takeawayAccessibilityRow;
    this.takeawayAutoStartAction = takeawayAutoStartAction;
    this.takeawayAutoStartRow = takeawayAutoStartRow;
    this.takeawayBatteryAction = takeawayBatteryAction;
    this.takeawayBatteryRow = takeawayBatteryRow;
    this.takeawayPermissionClose = takeawayPermissionClose;
    this.takeawayPermissionPanel = takeawayPermissionPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupTakeawayPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupTakeawayPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching in the inflater means inflate always returns the popup root to bind, never the
    // parent.
    View root = inflater.inflate(R.layout.popup_takeaway_permissions, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupTakeawayPermissionsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Lookup order is accessibility action and row, auto start action and row, battery action and
    // row, then close. The first failure in that sequence is what gets reported.
    missingId: {
      id = R.id.takeawayAccessibilityAction;
      TextView takeawayAccessibilityAction = ViewBindings.findChildViewById(rootView, id);
      if (takeawayAccessibilityAction == null) {
        break missingId;
      }

      id = R.id.takeawayAccessibilityRow;
      LinearLayout takeawayAccessibilityRow = ViewBindings.findChildViewById(rootView, id);
      if (takeawayAccessibilityRow == null) {
        break missingId;
      }

      id = R.id.takeawayAutoStartAction;
      TextView takeawayAutoStartAction = ViewBindings.findChildViewById(rootView, id);
      if (takeawayAutoStartAction == null) {
        break missingId;
      }

      id = R.id.takeawayAutoStartRow;
      LinearLayout takeawayAutoStartRow = ViewBindings.findChildViewById(rootView, id);
      if (takeawayAutoStartRow == null) {
        break missingId;
      }

      id = R.id.takeawayBatteryAction;
      // A view that has this id but is not a TextView throws ClassCastException here rather than
      // being reported as missing.
      TextView takeawayBatteryAction = ViewBindings.findChildViewById(rootView, id);
      if (takeawayBatteryAction == null) {
        break missingId;
      }

      id = R.id.takeawayBatteryRow;
      LinearLayout takeawayBatteryRow = ViewBindings.findChildViewById(rootView, id);
      if (takeawayBatteryRow == null) {
        break missingId;
      }

      id = R.id.takeawayPermissionClose;
      TextView takeawayPermissionClose = ViewBindings.findChildViewById(rootView, id);
      if (takeawayPermissionClose == null) {
        break missingId;
      }

      // Cast only after all seven children are found. A root that is not a LinearLayout therefore
      // throws ClassCastException at this point, not earlier.
      LinearLayout takeawayPermissionPanel = (LinearLayout) rootView;

      return new PopupTakeawayPermissionsBinding((LinearLayout) rootView,
          takeawayAccessibilityAction, takeawayAccessibilityRow, takeawayAutoStartAction,
          takeawayAutoStartRow, takeawayBatteryAction, takeawayBatteryRow, takeawayPermissionClose,
          takeawayPermissionPanel);
    }
    // For example, if the battery row and the close view are both missing, only the battery row's
    // resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
