/*
 * Binds the select-or-take media popup, whose root is a LinearLayout, to typed references for its
 * select, take and cancel buttons. The inflate methods create the views from the layout resource
 * and return through bind, which confirms all three buttons exist before the private constructor
 * stores them. Every field of a returned binding is therefore non-null.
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

public final class PopupSelectOrTakeMediaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView selectButton;

  @NonNull
  public final TextView takeButton;

  private PopupSelectOrTakeMediaBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cancelButton, @NonNull TextView selectButton, @NonNull TextView takeButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.selectButton = selectButton;
    this.takeButton = takeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupSelectOrTakeMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupSelectOrTakeMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters; attaching is done separately with addView, which
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.popup_select_or_take_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupSelectOrTakeMediaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id holds the ID being looked up, so a null result breaks out naming that view; if
    // selectButton is absent, takeButton is never checked.
    missingId: {
      id = R.id.cancelButton;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.selectButton;
      TextView selectButton = ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      id = R.id.takeButton;
      TextView takeButton = ViewBindings.findChildViewById(rootView, id);
      if (takeButton == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout, unlike the other popups,
      // whose roots are cast to ConstraintLayout.
      return new PopupSelectOrTakeMediaBinding((LinearLayout) rootView, cancelButton, selectButton,
          takeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
