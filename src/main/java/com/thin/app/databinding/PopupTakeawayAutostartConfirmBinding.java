/*
 * Gives typed access to the popup_takeaway_autostart_confirm layout: a ConstraintLayout root
 * holding four text views, an image and an inner ConstraintLayout. The inflate methods create the
 * layout and always finish in bind; bind can also wrap a view inflated elsewhere. bind fetches six
 * children by id one after another. It builds the holder only once all six are found, so a built
 * holder never has a null field.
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

public final class PopupTakeawayAutostartConfirmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView takeawayAutoStartComplete;

  /**
   * Found by id among the root's descendants. It is a separate object from the ConstraintLayout
   * returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout takeawayAutoStartConfirmCard;

  @NonNull
  public final ImageView takeawayAutoStartConfirmGuide;

  @NonNull
  public final TextView takeawayAutoStartConfirmSubtitle;

  @NonNull
  public final TextView takeawayAutoStartConfirmTitle;

  @NonNull
  public final TextView takeawayAutoStartReset;

  private PopupTakeawayAutostartConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView takeawayAutoStartComplete,
      @NonNull ConstraintLayout takeawayAutoStartConfirmCard,
      @NonNull ImageView takeawayAutoStartConfirmGuide,
      @NonNull TextView takeawayAutoStartConfirmSubtitle,
      @NonNull TextView takeawayAutoStartConfirmTitle, @NonNull TextView takeawayAutoStartReset) {
    this.rootView = rootView;
    this.takeawayAutoStartComplete = takeawayAutoStartComplete;
    this.takeawayAutoStartConfirmCard = takeawayAutoStartConfirmCard;
    this.takeawayAutoStartConfirmGuide = takeawayAutoStartConfirmGuide;
    this.takeawayAutoStartConfirmSubtitle = takeawayAutoStartConfirmSubtitle;
    this.takeawayAutoStartConfirmTitle = takeawayAutoStartConfirmTitle;
    this.takeawayAutoStartReset = takeawayAutoStartReset;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupTakeawayAutostartConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupTakeawayAutostartConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from returning the parent, so bind always receives the
    // inflated popup root.
    View root = inflater.inflate(R.layout.popup_takeaway_autostart_confirm, parent, false);
    if (attachToParent) {
      // The view is added as the parent's last child, with the layout params the inflater built
      // from parent. A null parent with attachToParent true fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupTakeawayAutostartConfirmBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // The lookup order decides which id is reported. If Confirm, Guide and Reset are all absent,
    // the message names Confirm.
    missingId: {
      id = R.id.takeawayAutoStartComplete;
      TextView takeawayAutoStartComplete = ViewBindings.findChildViewById(rootView, id);
      if (takeawayAutoStartComplete == null) {
        break missingId;
      }

      id = R.id.takeawayAutoStartConfirmCard;
      // The generic result is cast to the declared type at this assignment. A view that has the id
      // but another class throws ClassCastException instead of taking the missing-id path.
      ConstraintLayout takeawayAutoStartConfirmCard = ViewBindings.findChildViewById(rootView, id);
      if (takeawayAutoStartConfirmCard == null) {
        break missingId;
      }

      id = R.id.takeawayAutoStartConfirmGuide;
      ImageView takeawayAutoStartConfirmGuide = ViewBindings.findChildViewById(rootView, id);
      if (takeawayAutoStartConfirmGuide == null) {
        break missingId;
      }

      id = R.id.takeawayAutoStartConfirmSubtitle;
      TextView takeawayAutoStartConfirmSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (takeawayAutoStartConfirmSubtitle == null) {
        break missingId;
      }

      id = R.id.takeawayAutoStartConfirmTitle;
      TextView takeawayAutoStartConfirmTitle = ViewBindings.findChildViewById(rootView, id);
      if (takeawayAutoStartConfirmTitle == null) {
        break missingId;
      }

      id = R.id.takeawayAutoStartReset;
      TextView takeawayAutoStartReset = ViewBindings.findChildViewById(rootView, id);
      if (takeawayAutoStartReset == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed. A root that is not a ConstraintLayout
      // therefore fails here with ClassCastException, after the children have been found.
      return new PopupTakeawayAutostartConfirmBinding((ConstraintLayout) rootView,
          takeawayAutoStartComplete, takeawayAutoStartConfirmCard, takeawayAutoStartConfirmGuide,
          takeawayAutoStartConfirmSubtitle, takeawayAutoStartConfirmTitle, takeawayAutoStartReset);
    }
    // Converts the int id to its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
