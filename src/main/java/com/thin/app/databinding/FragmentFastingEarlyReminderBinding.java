/*
 * Holds typed references to the views of the fasting early-reminder layout so callers can reach
 * them without repeated lookups. Both inflate overloads end in bind, and a caller can also pass an
 * already inflated root to bind directly. bind looks up each child by its resource ID in a fixed
 * order and constructs the object only once all fourteen are found. The first missing one stops
 * the lookups and throws an exception naming that ID. Afterwards the instance is immutable, and
 * getRoot returns the view that was bound.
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
import com.thin.app.fasting.FastingAdviceTextView;

public final class FragmentFastingEarlyReminderBinding implements ViewBinding {
  /**
   * The view given to bind, cast to LinearLayout; getRoot hands this same object back for the
   * caller to place in the hierarchy.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView reminderContinue;

  @NonNull
  public final TextView reminderElapsed;

  @NonNull
  public final TextView reminderEnd;

  @NonNull
  public final ImageView reminderIllustration;

  @NonNull
  public final TextView reminderMessage;

  @NonNull
  public final LinearLayout reminderMetrics;

  @NonNull
  public final TextView reminderRemaining;

  @NonNull
  public final LinearLayout reminderRemainingBadge;

  @NonNull
  public final LinearLayout reminderStageCard;

  @NonNull
  public final FastingAdviceTextView reminderStageDetail;

  @NonNull
  public final FastingAdviceTextView reminderStageNote;

  @NonNull
  public final TextView reminderStageTitle;

  @NonNull
  public final TextView reminderTitle;

  @NonNull
  public final FastingAdviceTextView reminderWaterNote;

  /**
   * Private, so bind is the only way to get an instance, and bind calls it only after every lookup
   * has returned a non-null view.
   */
  private FragmentFastingEarlyReminderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView reminderContinue, @NonNull TextView reminderElapsed,
      @NonNull TextView reminderEnd, @NonNull ImageView reminderIllustration,
      @NonNull TextView reminderMessage, @NonNull LinearLayout reminderMetrics,
      @NonNull TextView reminderRemaining, @NonNull LinearLayout reminderRemainingBadge,
      @NonNull LinearLayout reminderStageCard, @NonNull FastingAdviceTextView reminderStageDetail,
      @NonNull FastingAdviceTextView reminderStageNote, @NonNull TextView reminderStageTitle,
      @NonNull TextView reminderTitle, @NonNull FastingAdviceTextView reminderWaterNote) {
    this.rootView = rootView;
    this.reminderContinue = reminderContinue;
    this.reminderElapsed = reminderElapsed;
    this.reminderEnd = reminderEnd;
    this.reminderIllustration = reminderIllustration;
    this.reminderMessage = reminderMessage;
    this.reminderMetrics = reminderMetrics;
    this.reminderRemaining = reminderRemaining;
    this.reminderRemainingBadge = reminderRemainingBadge;
    this.reminderStageCard = reminderStageCard;
    this.reminderStageDetail = reminderStageDetail;
    this.reminderStageNote = reminderStageNote;
    this.reminderStageTitle = reminderStageTitle;
    this.reminderTitle = reminderTitle;
    this.reminderWaterNote = reminderWaterNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFastingEarlyReminderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFastingEarlyReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters can be computed; attaching is
    // fixed to false here and done by hand below, so bind receives the inflated root itself either
    // way. A true attachToParent needs a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_fasting_early_reminder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFastingEarlyReminderBinding bind(@NonNull View rootView) {
    // Set before each lookup, so that when a break leaves the block it still holds the ID that was
    // not found.
    int id;
    // A lookup that returns null breaks out of this labeled block, which skips the constructor and
    // falls through to the exception. Lookups run in field order, so if several views are absent
    // only the first is reported; for example, if both reminderEnd and reminderTitle are missing,
    // the message names reminderEnd.
    missingId: {
      id = R.id.reminderContinue;
      TextView reminderContinue = ViewBindings.findChildViewById(rootView, id);
      if (reminderContinue == null) {
        break missingId;
      }

      id = R.id.reminderElapsed;
      TextView reminderElapsed = ViewBindings.findChildViewById(rootView, id);
      if (reminderElapsed == null) {
        break missingId;
      }

      id = R.id.reminderEnd;
      TextView reminderEnd = ViewBindings.findChildViewById(rootView, id);
      if (reminderEnd == null) {
        break missingId;
      }

      id = R.id.reminderIllustration;
      ImageView reminderIllustration = ViewBindings.findChildViewById(rootView, id);
      if (reminderIllustration == null) {
        break missingId;
      }

      id = R.id.reminderMessage;
      TextView reminderMessage = ViewBindings.findChildViewById(rootView, id);
      if (reminderMessage == null) {
        break missingId;
      }

      id = R.id.reminderMetrics;
      LinearLayout reminderMetrics = ViewBindings.findChildViewById(rootView, id);
      if (reminderMetrics == null) {
        break missingId;
      }

      id = R.id.reminderRemaining;
      TextView reminderRemaining = ViewBindings.findChildViewById(rootView, id);
      if (reminderRemaining == null) {
        break missingId;
      }

      id = R.id.reminderRemainingBadge;
      LinearLayout reminderRemainingBadge = ViewBindings.findChildViewById(rootView, id);
      if (reminderRemainingBadge == null) {
        break missingId;
      }

      id = R.id.reminderStageCard;
      LinearLayout reminderStageCard = ViewBindings.findChildViewById(rootView, id);
      if (reminderStageCard == null) {
        break missingId;
      }

      id = R.id.reminderStageDetail;
      FastingAdviceTextView reminderStageDetail = ViewBindings.findChildViewById(rootView, id);
      if (reminderStageDetail == null) {
        break missingId;
      }

      id = R.id.reminderStageNote;
      FastingAdviceTextView reminderStageNote = ViewBindings.findChildViewById(rootView, id);
      if (reminderStageNote == null) {
        break missingId;
      }

      id = R.id.reminderStageTitle;
      TextView reminderStageTitle = ViewBindings.findChildViewById(rootView, id);
      if (reminderStageTitle == null) {
        break missingId;
      }

      id = R.id.reminderTitle;
      TextView reminderTitle = ViewBindings.findChildViewById(rootView, id);
      if (reminderTitle == null) {
        break missingId;
      }

      id = R.id.reminderWaterNote;
      FastingAdviceTextView reminderWaterNote = ViewBindings.findChildViewById(rootView, id);
      if (reminderWaterNote == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. The cast throws ClassCastException if
      // the root is not a LinearLayout, even though every child was found.
      return new FragmentFastingEarlyReminderBinding((LinearLayout) rootView, reminderContinue,
          reminderElapsed, reminderEnd, reminderIllustration, reminderMessage, reminderMetrics,
          reminderRemaining, reminderRemainingBadge, reminderStageCard, reminderStageDetail,
          reminderStageNote, reminderStageTitle, reminderTitle, reminderWaterNote);
    }
    // Turns the numeric ID into its full resource name in package:type/entry form, so the message
    // names the missing view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException with the name appended to a fixed prefix,
    // never as a null return or a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
