/*
 * Binds the recipe food removal confirmation popup to typed references for its title, body text
 * and cancel and confirm buttons. The inflate overloads build the view tree from the layout
 * resource and delegate to bind, which finds each required child beneath the root and passes them
 * to the private constructor. A binding is therefore either complete, with every field non-null,
 * or never created, because bind throws first.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupRecipeFoodRemoveConfirmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView confirmButton;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView titleText;

  private PopupRecipeFoodRemoveConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cancelButton, @NonNull TextView confirmButton,
      @NonNull TextView contentText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.contentText = contentText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupRecipeFoodRemoveConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the returned root unattached and without container layout
    // parameters; the caller is responsible for adding it to a window or view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupRecipeFoodRemoveConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced to false and attaching is done by hand afterwards, so a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.popup_recipe_food_remove_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupRecipeFoodRemoveConfirmBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A miss at any lookup skips straight past the constructor call to the error path, with id
    // still naming the view that was not found. Because checks stop at the first miss, only one
    // missing ID is ever reported, even when several are absent.
    missingId: {
      id = R.id.cancelButton;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.contentText;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so the layout's outermost element must be that type
      // for binding to succeed.
      return new PopupRecipeFoodRemoveConfirmBinding((ConstraintLayout) rootView, cancelButton,
          confirmButton, contentText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
