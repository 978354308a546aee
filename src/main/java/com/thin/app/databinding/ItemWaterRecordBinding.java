/*
 * Binds the views of item_water_record, whose root is a SwipeMenuLayout, to typed fields. The
 * views are a content layout; icon, name, amount and time views; an actions layout; and edit and
 * delete buttons. inflate builds the tree and passes it to bind. bind checks all eight child IDs
 * in a fixed order and builds the instance only if every one is found. The result is one object
 * whose fields all point into the same tree, and getRoot returns the SwipeMenuLayout itself.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.core.ui.SwipeMenuLayout;

public final class ItemWaterRecordBinding implements ViewBinding {
  /**
   * Typed as SwipeMenuLayout, so getRoot returns that class. bind fails with ClassCastException
   * for any other root class.
   */
  @NonNull
  private final SwipeMenuLayout rootView;

  /**
   * The edit and delete buttons are bound as FrameLayouts. This class registers no click handling
   * on them.
   */
  @NonNull
  public final FrameLayout deleteButton;

  @NonNull
  public final FrameLayout editButton;

  /**
   * The actions layout and the content layout are each bound by their own ID, apart from the
   * buttons and texts, so all of them must be in the layout.
   */
  @NonNull
  public final LinearLayout recordActions;

  @NonNull
  public final TextView recordAmount;

  @NonNull
  public final ConstraintLayout recordContent;

  @NonNull
  public final ImageView recordIcon;

  @NonNull
  public final TextView recordName;

  @NonNull
  public final TextView recordTime;

  /**
   * Receives views that bind has already checked. The constructor itself does no checking.
   */
  private ItemWaterRecordBinding(@NonNull SwipeMenuLayout rootView,
      @NonNull FrameLayout deleteButton, @NonNull FrameLayout editButton,
      @NonNull LinearLayout recordActions, @NonNull TextView recordAmount,
      @NonNull ConstraintLayout recordContent, @NonNull ImageView recordIcon,
      @NonNull TextView recordName, @NonNull TextView recordTime) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.editButton = editButton;
    this.recordActions = recordActions;
    this.recordAmount = recordAmount;
    this.recordContent = recordContent;
    this.recordIcon = recordIcon;
    this.recordName = recordName;
    this.recordTime = recordTime;
  }

  @Override
  @NonNull
  public SwipeMenuLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWaterRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWaterRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params during inflation, but the root is attached only by the
    // explicit addView. That call needs parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_water_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWaterRecordBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID that was not found.
    int id;
    // Check order runs deleteButton, editButton, recordActions, recordAmount, recordContent,
    // recordIcon, recordName, recordTime. If editButton and recordTime are both missing, only
    // editButton is reported.
    missingId: {
      id = R.id.deleteButton;
      FrameLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.editButton;
      FrameLayout editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.recordActions;
      LinearLayout recordActions = ViewBindings.findChildViewById(rootView, id);
      if (recordActions == null) {
        break missingId;
      }

      id = R.id.recordAmount;
      TextView recordAmount = ViewBindings.findChildViewById(rootView, id);
      if (recordAmount == null) {
        break missingId;
      }

      id = R.id.recordContent;
      ConstraintLayout recordContent = ViewBindings.findChildViewById(rootView, id);
      if (recordContent == null) {
        break missingId;
      }

      id = R.id.recordIcon;
      ImageView recordIcon = ViewBindings.findChildViewById(rootView, id);
      if (recordIcon == null) {
        break missingId;
      }

      id = R.id.recordName;
      TextView recordName = ViewBindings.findChildViewById(rootView, id);
      if (recordName == null) {
        break missingId;
      }

      id = R.id.recordTime;
      TextView recordTime = ViewBindings.findChildViewById(rootView, id);
      if (recordTime == null) {
        break missingId;
      }

      // Reached only when all eight views were found. The root cast is the last check that can
      // fail.
      return new ItemWaterRecordBinding((SwipeMenuLayout) rootView, deleteButton, editButton,
          recordActions, recordAmount, recordContent, recordIcon, recordName, recordTime);
    }
    // Turns the ID of the first missing view into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
