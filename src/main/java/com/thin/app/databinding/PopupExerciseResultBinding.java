/*
 * Binds the popup_exercise_result layout, whose FrameLayout root holds a LinearLayout card, a
 * ConfettiBurstView, an icon, title and message texts, and confirm and retry TextViews. Both
 * inflate overloads end in bind, which must find all seven descendants before the private
 * constructor stores them. A missing view ends in NullPointerException naming its id.
 * ConfettiBurstView is the one app type among them, so that lookup also depends on the view with
 * its id being of that class.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.kindspop.ConfettiBurstView;

public final class PopupExerciseResultBinding implements ViewBinding {
  /**
   * The root is a FrameLayout, so getRoot returns that type; the card and confetti view are among
   * its descendants.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout resultCard;

  @NonNull
  public final ConfettiBurstView resultConfetti;

  @NonNull
  public final TextView resultConfirm;

  @NonNull
  public final ImageView resultIcon;

  @NonNull
  public final TextView resultMessage;

  @NonNull
  public final TextView resultRetry;

  @NonNull
  public final TextView resultTitle;

  /**
   * Private, so that bind, having verified each view, is the single place instances come from.
   */
  private PopupExerciseResultBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout resultCard, @NonNull ConfettiBurstView resultConfetti,
      @NonNull TextView resultConfirm, @NonNull ImageView resultIcon,
      @NonNull TextView resultMessage, @NonNull TextView resultRetry,
      @NonNull TextView resultTitle) {
    this.rootView = rootView;
    this.resultCard = resultCard;
    this.resultConfetti = resultConfetti;
    this.resultConfirm = resultConfirm;
    this.resultIcon = resultIcon;
    this.resultMessage = resultMessage;
    this.resultRetry = resultRetry;
    this.resultTitle = resultTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupExerciseResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach; the caller places getRoot into a container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupExerciseResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. When attachToParent is true, the root is added by addView,
    // which throws NullPointerException if parent was null.
    View root = inflater.inflate(R.layout.popup_exercise_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupExerciseResultBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.resultCard;
      LinearLayout resultCard = ViewBindings.findChildViewById(rootView, id);
      if (resultCard == null) {
        break missingId;
      }

      id = R.id.resultConfetti;
      // The result is assigned to ConfettiBurstView, so a view with this id of any other class
      // fails with ClassCastException rather than reaching the null check.
      ConfettiBurstView resultConfetti = ViewBindings.findChildViewById(rootView, id);
      if (resultConfetti == null) {
        break missingId;
      }

      id = R.id.resultConfirm;
      TextView resultConfirm = ViewBindings.findChildViewById(rootView, id);
      if (resultConfirm == null) {
        break missingId;
      }

      id = R.id.resultIcon;
      ImageView resultIcon = ViewBindings.findChildViewById(rootView, id);
      if (resultIcon == null) {
        break missingId;
      }

      id = R.id.resultMessage;
      TextView resultMessage = ViewBindings.findChildViewById(rootView, id);
      if (resultMessage == null) {
        break missingId;
      }

      id = R.id.resultRetry;
      TextView resultRetry = ViewBindings.findChildViewById(rootView, id);
      if (resultRetry == null) {
        break missingId;
      }

      id = R.id.resultTitle;
      TextView resultTitle = ViewBindings.findChildViewById(rootView, id);
      if (resultTitle == null) {
        break missingId;
      }

      // The root cast requires the layout root to be a FrameLayout.
      return new PopupExerciseResultBinding((FrameLayout) rootView, resultCard, resultConfetti,
          resultConfirm, resultIcon, resultMessage, resultRetry, resultTitle);
    }
    // id names the first missing view in lookup order; for example, it names resultCard whenever
    // that view is absent, whatever else is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
