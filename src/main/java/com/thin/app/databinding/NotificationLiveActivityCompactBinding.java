/*
 * Binds the nine views of the notification_live_activity_compact layout to typed final fields so
 * callers reach them without repeated lookups. Both inflate overloads end in bind, which finds
 * each required child under the root in a fixed order and fails on the first one that is absent.
 * Only a fully found set reaches the private constructor. getRoot hands back the RelativeLayout
 * the fields were found under, so the binding and its root always come from one bind call.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

/**
 * Instances exist only through bind, so every field is non-null and belongs to the same view tree
 * as rootView.
 */
public final class NotificationLiveActivityCompactBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView liveCurrentTask;

  @NonNull
  public final Chronometer liveFastingCountdown;

  @NonNull
  public final TextView liveFastingResult;

  @NonNull
  public final ImageView liveNextTask;

  @NonNull
  public final ImageView livePet;

  @NonNull
  public final ProgressBar liveProgress;

  @NonNull
  public final LinearLayout liveText;

  @NonNull
  public final TextClock liveTime;

  @NonNull
  public final TextView liveTitle;

  /**
   * Private so the null checks in bind cannot be skipped; it stores each argument as given, with
   * no checks of its own.
   */
  private NotificationLiveActivityCompactBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView liveCurrentTask, @NonNull Chronometer liveFastingCountdown,
      @NonNull TextView liveFastingResult, @NonNull ImageView liveNextTask,
      @NonNull ImageView livePet, @NonNull ProgressBar liveProgress,
      @NonNull LinearLayout liveText, @NonNull TextClock liveTime, @NonNull TextView liveTitle) {
    this.rootView = rootView;
    this.liveCurrentTask = liveCurrentTask;
    this.liveFastingCountdown = liveFastingCountdown;
    this.liveFastingResult = liveFastingResult;
    this.liveNextTask = liveNextTask;
    this.livePet = livePet;
    this.liveProgress = liveProgress;
    this.liveText = liveText;
    this.liveTime = liveTime;
    this.liveTitle = liveTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationLiveActivityCompactBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater cannot build layout params for the root from its XML
    // attributes; use the three-argument form with a parent when those params matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationLiveActivityCompactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching, because with true the inflater
    // returns the parent instead of the new root, and bind must receive the root itself.
    View root = inflater.inflate(R.layout.notification_live_activity_compact, parent, false);
    if (attachToParent) {
      // parent is dereferenced only here, so attachToParent true with a null parent throws
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationLiveActivityCompactBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.live_current_task;
      // Lookups run in field order and stop at the first null. For example, if live_fasting_result
      // is absent, the two earlier views are found, id still holds R.id.live_fasting_result at the
      // break, and that name is the one reported.
      ImageView liveCurrentTask = ViewBindings.findChildViewById(rootView, id);
      if (liveCurrentTask == null) {
        break missingId;
      }

      id = R.id.live_fasting_countdown;
      Chronometer liveFastingCountdown = ViewBindings.findChildViewById(rootView, id);
      if (liveFastingCountdown == null) {
        break missingId;
      }

      id = R.id.live_fasting_result;
      TextView liveFastingResult = ViewBindings.findChildViewById(rootView, id);
      if (liveFastingResult == null) {
        break missingId;
      }

      id = R.id.live_next_task;
      ImageView liveNextTask = ViewBindings.findChildViewById(rootView, id);
      if (liveNextTask == null) {
        break missingId;
      }

      id = R.id.live_pet;
      ImageView livePet = ViewBindings.findChildViewById(rootView, id);
      if (livePet == null) {
        break missingId;
      }

      id = R.id.live_progress;
      ProgressBar liveProgress = ViewBindings.findChildViewById(rootView, id);
      if (liveProgress == null) {
        break missingId;
      }

      id = R.id.live_text;
      LinearLayout liveText = ViewBindings.findChildViewById(rootView, id);
      if (liveText == null) {
        break missingId;
      }

      id = R.id.live_time;
      TextClock liveTime = ViewBindings.findChildViewById(rootView, id);
      if (liveTime == null) {
        break missingId;
      }

      id = R.id.live_title;
      TextView liveTitle = ViewBindings.findChildViewById(rootView, id);
      if (liveTitle == null) {
        break missingId;
      }

      // The cast happens only after all nine children are found, so a root of another type
      // surfaces as ClassCastException rather than as the missing-view error.
      return new NotificationLiveActivityCompactBinding((RelativeLayout) rootView, liveCurrentTask,
          liveFastingCountdown, liveFastingResult, liveNextTask, livePet, liveProgress, liveText,
          liveTime, liveTitle);
    }
    // getResourceName turns the int id into its full package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
