/*
 * Binds the dialog_diet_check_in layout, a ConstraintLayout root holding images, a card, a title,
 * a week row and a continue view. inflate creates the views and passes the root to bind, which
 * resolves the children in order and builds the binding only when all are found. The root appears
 * twice, as the private rootView behind getRoot and as the public checkInRoot field. A missing
 * child makes bind throw a NullPointerException naming that child's id.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class DialogDietCheckInBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkInBackground;

  @NonNull
  public final LinearLayout checkInCard;

  @NonNull
  public final TextView checkInContinue;

  @NonNull
  public final ImageView checkInMascot;

  /**
   * Refers to the very same object as rootView, not to a separate child, so checkInRoot ==
   * getRoot() always holds.
   */
  @NonNull
  public final ConstraintLayout checkInRoot;

  @NonNull
  public final TextView checkInTitle;

  @NonNull
  public final LinearLayout checkInWeek;

  private DialogDietCheckInBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkInBackground, @NonNull LinearLayout checkInCard,
      @NonNull TextView checkInContinue, @NonNull ImageView checkInMascot,
      @NonNull ConstraintLayout checkInRoot, @NonNull TextView checkInTitle,
      @NonNull LinearLayout checkInWeek) {
    this.rootView = rootView;
    this.checkInBackground = checkInBackground;
    this.checkInCard = checkInCard;
    this.checkInContinue = checkInContinue;
    this.checkInMascot = checkInMascot;
    this.checkInRoot = checkInRoot;
    this.checkInTitle = checkInTitle;
    this.checkInWeek = checkInWeek;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDietCheckInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDietCheckInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, this call returns the inflated root itself, which is what bind must
    // receive.
    View root = inflater.inflate(R.layout.dialog_diet_check_in, parent, false);
    // Callers passing true must also pass a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDietCheckInBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.checkInBackground;
      ImageView checkInBackground = ViewBindings.findChildViewById(rootView, id);
      if (checkInBackground == null) {
        break missingId;
      }

      id = R.id.checkInCard;
      LinearLayout checkInCard = ViewBindings.findChildViewById(rootView, id);
      if (checkInCard == null) {
        break missingId;
      }

      id = R.id.checkInContinue;
      TextView checkInContinue = ViewBindings.findChildViewById(rootView, id);
      if (checkInContinue == null) {
        break missingId;
      }

      id = R.id.checkInMascot;
      ImageView checkInMascot = ViewBindings.findChildViewById(rootView, id);
      if (checkInMascot == null) {
        break missingId;
      }

      // Taken straight from rootView instead of looked up, because the root itself carries this id
      // and the descendant search would not match it. It therefore cannot be missing, and id is
      // not changed here. A non-ConstraintLayout root throws ClassCastException at this point,
      // before checkInTitle is looked up.
      ConstraintLayout checkInRoot = (ConstraintLayout) rootView;

      // If checkInTitle is absent, the break happens after checkInRoot was cast, and the message
      // names checkInTitle.
      id = R.id.checkInTitle;
      TextView checkInTitle = ViewBindings.findChildViewById(rootView, id);
      if (checkInTitle == null) {
        break missingId;
      }

      id = R.id.checkInWeek;
      LinearLayout checkInWeek = ViewBindings.findChildViewById(rootView, id);
      if (checkInWeek == null) {
        break missingId;
      }

      // The root appears twice in this call: as the private rootView and again through
      // checkInRoot.
      return new DialogDietCheckInBinding((ConstraintLayout) rootView, checkInBackground,
          checkInCard, checkInContinue, checkInMascot, checkInRoot, checkInTitle, checkInWeek);
    }
    // Builds the message from the last id assigned before the break. That can never be
    // checkInRoot's id, since that step has no lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
