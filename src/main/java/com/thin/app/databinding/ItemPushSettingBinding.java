/*
 * Binds a reminder row from item_push_setting: description and title TextViews, an icon ImageView
 * and an ImageView for the switch, all under a ConstraintLayout root. Construction always goes
 * through bind, whether via inflate or directly, and the constructor is private, so no binding can
 * exist with a missing view. bind checks reminderDescription, reminderIcon, reminderSwitch and
 * reminderTitle in that order and reports only the first one missing.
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

public final class ItemPushSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView reminderDescription;

  @NonNull
  public final ImageView reminderIcon;

  /**
   * Declared as an ImageView, so the layout must place an ImageView or a subclass of it under this
   * id.
   */
  @NonNull
  public final ImageView reminderSwitch;

  @NonNull
  public final TextView reminderTitle;

  private ItemPushSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView reminderDescription, @NonNull ImageView reminderIcon,
      @NonNull ImageView reminderSwitch, @NonNull TextView reminderTitle) {
    this.rootView = rootView;
    this.reminderDescription = reminderDescription;
    this.reminderIcon = reminderIcon;
    this.reminderSwitch = reminderSwitch;
    this.reminderTitle = reminderTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPushSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPushSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the item root is returned for bind; the parent, if supplied, only
    // shapes the layout params until it is added below.
    View root = inflater.inflate(R.layout.item_push_setting, parent, false);
    if (attachToParent) {
      // attachToParent true is valid only with a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPushSettingBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.reminderDescription;
      TextView reminderDescription = ViewBindings.findChildViewById(rootView, id);
      if (reminderDescription == null) {
        break missingId;
      }

      id = R.id.reminderIcon;
      ImageView reminderIcon = ViewBindings.findChildViewById(rootView, id);
      if (reminderIcon == null) {
        break missingId;
      }

      id = R.id.reminderSwitch;
      ImageView reminderSwitch = ViewBindings.findChildViewById(rootView, id);
      if (reminderSwitch == null) {
        break missingId;
      }

      id = R.id.reminderTitle;
      TextView reminderTitle = ViewBindings.findChildViewById(rootView, id);
      if (reminderTitle == null) {
        break missingId;
      }

      // All four lookups succeeded; the root cast throws ClassCastException for a root other than
      // ConstraintLayout.
      return new ItemPushSettingBinding((ConstraintLayout) rootView, reminderDescription,
          reminderIcon, reminderSwitch, reminderTitle);
    }
    // id holds the failed lookup, which is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
