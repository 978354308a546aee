/*
 * Gives typed access to the popup_takeaway_enabled_warning layout: a LinearLayout root, two inner
 * LinearLayouts, an image and two text views. inflate creates the layout and hands it to bind;
 * bind alone can wrap a view that is already inflated. bind checks five children by id in order
 * and builds the holder only when all are present. Otherwise it throws, naming the first missing
 * id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupTakeawayEnabledWarningBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by id inside the root, so it is a separate view from the LinearLayout returned by
   * getRoot.
   */
  @NonNull
  public final LinearLayout takeawayEnabledWarningCard;

  @NonNull
  public final ImageView takeawayEnabledWarningCheck;

  /**
   * Also a LinearLayout found by id, separate from the card and from the root. Code outside this
   * class decides which of them to address.
   */
  @NonNull
  public final LinearLayout takeawayEnabledWarningCheckRow;

  @NonNull
  public final TextView takeawayEnabledWarningConfirm;

  @NonNull
  public final TextView takeawayEnabledWarningContent;

  private PopupTakeawayEnabledWarningBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout takeawayEnabledWarningCard,
      @NonNull ImageView takeawayEnabledWarningCheck,
      @NonNull LinearLayout takeawayEnabledWarningCheckRow,
      @NonNull TextView takeawayEnabledWarningConfirm,
      @NonNull TextView takeawayEnabledWarningContent) {
    this.rootView = rootView;
    this.takeawayEnabledWarningCard = takeawayEnabledWarningCard;
    this.takeawayEnabledWarningCheck = takeawayEnabledWarningCheck;
    this.takeawayEnabledWarningCheckRow = takeawayEnabledWarningCheckRow;
    this.takeawayEnabledWarningConfirm = takeawayEnabledWarningConfirm;
    this.takeawayEnabledWarningContent = takeawayEnabledWarningContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupTakeawayEnabledWarningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupTakeawayEnabledWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so the returned view is the popup root itself, which is
    // what bind expects.
    View root = inflater.inflate(R.layout.popup_takeaway_enabled_warning, parent, false);
    if (attachToParent) {
      // Attaching is done manually when asked, so passing true with a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupTakeawayEnabledWarningBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Every lookup assigns id before searching, so on a break id holds exactly the id that failed.
    missingId: {
      id = R.id.takeawayEnabledWarningCard;
      LinearLayout takeawayEnabledWarningCard = ViewBindings.findChildViewById(rootView, id);
      if (takeawayEnabledWarningCard == null) {
        break missingId;
      }

      id = R.id.takeawayEnabledWarningCheck;
      // A matching view of a class other than ImageView fails this assignment with
      // ClassCastException, not with the missing-view message.
      ImageView takeawayEnabledWarningCheck = ViewBindings.findChildViewById(rootView, id);
      if (takeawayEnabledWarningCheck == null) {
        break missingId;
      }

      id = R.id.takeawayEnabledWarningCheckRow;
      LinearLayout takeawayEnabledWarningCheckRow = ViewBindings.findChildViewById(rootView, id);
      if (takeawayEnabledWarningCheckRow == null) {
        break missingId;
      }

      id = R.id.takeawayEnabledWarningConfirm;
      TextView takeawayEnabledWarningConfirm = ViewBindings.findChildViewById(rootView, id);
      if (takeawayEnabledWarningConfirm == null) {
        break missingId;
      }

      id = R.id.takeawayEnabledWarningContent;
      TextView takeawayEnabledWarningContent = ViewBindings.findChildViewById(rootView, id);
      if (takeawayEnabledWarningContent == null) {
        break missingId;
      }

      // The root cast happens last, so a root that is not a LinearLayout is detected only after
      // all five children are found.
      return new PopupTakeawayEnabledWarningBinding((LinearLayout) rootView,
          takeawayEnabledWarningCard, takeawayEnabledWarningCheck, takeawayEnabledWarningCheckRow,
          takeawayEnabledWarningConfirm, takeawayEnabledWarningContent);
    }
    // Example: if only the confirm text view is missing, the message ends with its full name, one
    // ending in id/takeawayEnabledWarningConfirm.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
