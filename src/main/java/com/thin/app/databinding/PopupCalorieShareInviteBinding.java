/*
 * Exposes the eight views of popup_calorie_share_invite as typed fields under a ConstraintLayout
 * root: one EditText, one LinearLayout row, three image views and three text views. inflate
 * creates the root and hands it to bind, which resolves each child in a fixed order and constructs
 * the binding only when none is missing. Otherwise it throws, naming the first id not found.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupCalorieShareInviteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bindButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView copyButton;

  /**
   * Typed EditText, so the view with this id must be an EditText or a subclass; a plain TextView
   * there throws ClassCastException during bind.
   */
  @NonNull
  public final EditText friendCodeInput;

  /**
   * The row and inviteCodeText are looked up independently under the root, so the binding does not
   * require the text to sit inside the row.
   */
  @NonNull
  public final LinearLayout inviteCodeRow;

  @NonNull
  public final TextView inviteCodeText;

  @NonNull
  public final TextView inviteTitle;

  @NonNull
  public final ImageView pairImage;

  private PopupCalorieShareInviteBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bindButton, @NonNull ImageView closeButton, @NonNull ImageView copyButton,
      @NonNull EditText friendCodeInput, @NonNull LinearLayout inviteCodeRow,
      @NonNull TextView inviteCodeText, @NonNull TextView inviteTitle, @NonNull ImageView pairImage) {
    this.rootView = rootView;
    this.bindButton = bindButton;
    this.closeButton = closeButton;
    this.copyButton = copyButton;
    this.friendCodeInput = friendCodeInput;
    this.inviteCodeRow = inviteCodeRow;
    this.inviteCodeText = inviteCodeText;
    this.inviteTitle = inviteTitle;
    this.pairImage = pairImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupCalorieShareInviteBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces an unattached root with no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupCalorieShareInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below so the returned root,
    // not the parent, reaches bind.
    View root = inflater.inflate(R.layout.popup_calorie_share_invite, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupCalorieShareInviteBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookup order decides the reported id. If both copyButton and pairImage are missing, the
      // error names copyButton, because it is the third lookup and pairImage the last.
      id = R.id.bindButton;
      TextView bindButton = ViewBindings.findChildViewById(rootView, id);
      if (bindButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.copyButton;
      ImageView copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.friendCodeInput;
      EditText friendCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (friendCodeInput == null) {
        break missingId;
      }

      id = R.id.inviteCodeRow;
      LinearLayout inviteCodeRow = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeRow == null) {
        break missingId;
      }

      id = R.id.inviteCodeText;
      TextView inviteCodeText = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeText == null) {
        break missingId;
      }

      id = R.id.inviteTitle;
      TextView inviteTitle = ViewBindings.findChildViewById(rootView, id);
      if (inviteTitle == null) {
        break missingId;
      }

      id = R.id.pairImage;
      ImageView pairImage = ViewBindings.findChildViewById(rootView, id);
      if (pairImage == null) {
        break missingId;
      }

      // rootView is cast only after all eight lookups succeed, so a root of another type throws
      // ClassCastException instead of the missing-view error.
      return new PopupCalorieShareInviteBinding((ConstraintLayout) rootView, bindButton, closeButton,
          copyButton, friendCodeInput, inviteCodeRow, inviteCodeText, inviteTitle, pairImage);
    }
    // Resolves the failing int id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
