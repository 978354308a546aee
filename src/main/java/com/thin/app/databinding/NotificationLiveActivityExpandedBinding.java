/*
 * Gives typed access to the nine views of notification_live_activity_expanded. Its fields, types
 * and lookup order match the compact binding exactly; only the layout passed to the inflater
 * differs, so both expose the same field names and types. inflate produces the root and defers to
 * bind, which resolves every child before anything is constructed and otherwise throws, naming the
 * first missing id.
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
 * All fields are public final and set once, so a binding never points at views from a different
 * inflation.
 */
public final class NotificationLiveActivityExpandedBinding implements ViewBinding {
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

  private NotificationLiveActivityExpandedBinding(@NonNull RelativeLayout rootView,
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
  public static NotificationLiveActivityExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached and gives the inflater no parent from which to derive layout
    // params; callers attach the root themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationLiveActivityExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to generate layout params. Attaching is done separately
    // below so that the value handed to bind is the inflated root, not the parent.
    View root = inflater.inflate(R.layout.notification_live_activity_expanded, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationLiveActivityExpandedBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.live_current_task;
      // Each lookup searches under rootView. A null result jumps straight past the constructor to
      // the error code, so later ids are never looked up.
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

      // This is the last required view; reaching the constructor below means all nine lookups
      // returned non-null.
      id = R.id.live_title;
      TextView liveTitle = ViewBindings.findChildViewById(rootView, id);
      if (liveTitle == null) {
        break missingId;
      }

      // rootView is cast only now, so a non-RelativeLayout root throws ClassCastException only
      // when every child was found.
      return new NotificationLiveActivityExpandedBinding((RelativeLayout) rootView, liveCurrentTask,
          liveFastingCountdown, liveFastingResult, liveNextTask, livePet, liveProgress, liveText,
          liveTime, liveTitle);
    }
    // When several views are missing, only the earliest in the lookup sequence is named, because
    // id is overwritten just before each lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
