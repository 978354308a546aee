/*
 * Holds the views of the exercise challenge screen, including a camera preview, a
 * PoseSkeletonView, repetition count and target labels, and toolbar controls. inflate builds the
 * layout and hands the root to bind, which looks up each child by ID in declaration order and
 * throws on the first one missing. Unlike the other fields, challengeRoot is never searched for:
 * it is the root view itself cast to FrameLayout, so challengeRoot and getRoot() return the same
 * object. Every field is final and non-null once construction finishes.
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
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.takeaway.PoseSkeletonView;

public final class ActivityExerciseChallengeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PreviewView cameraPreview;

  @NonNull
  public final TextView challengeBadge;

  /**
   * Same object as rootView; bind assigns it from the root rather than from a child lookup.
   */
  @NonNull
  public final FrameLayout challengeRoot;

  @NonNull
  public final LinearLayout challengeToolbar;

  @NonNull
  public final TextView closeChallenge;

  @NonNull
  public final TextView exerciseExample;

  @NonNull
  public final ImageView flipCamera;

  @NonNull
  public final PoseSkeletonView poseSkeleton;

  @NonNull
  public final TextView recognitionHint;

  @NonNull
  public final TextView repetitionCount;

  @NonNull
  public final TextView repetitionTarget;

  /**
   * Argument order must match the call at the end of bind. Several parameters are TextViews, so
   * swapping two of them would compile and silently bind the wrong views.
   */
  private ActivityExerciseChallengeBinding(@NonNull FrameLayout rootView,
      @NonNull PreviewView cameraPreview, @NonNull TextView challengeBadge,
      @NonNull FrameLayout challengeRoot, @NonNull LinearLayout challengeToolbar,
      @NonNull TextView closeChallenge, @NonNull TextView exerciseExample,
      @NonNull ImageView flipCamera, @NonNull PoseSkeletonView poseSkeleton,
      @NonNull TextView recognitionHint, @NonNull TextView repetitionCount,
      @NonNull TextView repetitionTarget) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
    this.challengeBadge = challengeBadge;
    this.challengeRoot = challengeRoot;
    this.challengeToolbar = challengeToolbar;
    this.closeChallenge = closeChallenge;
    this.exerciseExample = exerciseExample;
    this.flipCamera = flipCamera;
    this.poseSkeleton = poseSkeleton;
    this.recognitionHint = recognitionHint;
    this.repetitionCount = repetitionCount;
    this.repetitionTarget = repetitionTarget;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExerciseChallengeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExerciseChallengeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets layout parameters be created for it, while the false flag leaves
    // attaching to the step below.
    View root = inflater.inflate(R.layout.activity_exercise_challenge, parent, false);
    // A true flag with a null parent fails here, since addView is called without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExerciseChallengeBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one leaves the block and is reported.
    int id;
    // id always holds the ID currently being searched. For example, if cameraPreview and
    // challengeBadge are found but challengeToolbar is not, the block exits with id set to
    // R.id.challengeToolbar.
    missingId: {
      id = R.id.cameraPreview;
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.challengeBadge;
      TextView challengeBadge = ViewBindings.findChildViewById(rootView, id);
      if (challengeBadge == null) {
        break missingId;
      }

      // The root itself fills this role, so there is no lookup or null check and id is not
      // changed. findChildViewById would not match it anyway, because it searches the root's
      // children and skips the root.
      FrameLayout challengeRoot = (FrameLayout) rootView;

      id = R.id.challengeToolbar;
      LinearLayout challengeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (challengeToolbar == null) {
        break missingId;
      }

      id = R.id.closeChallenge;
      TextView closeChallenge = ViewBindings.findChildViewById(rootView, id);
      if (closeChallenge == null) {
        break missingId;
      }

      id = R.id.exerciseExample;
      TextView exerciseExample = ViewBindings.findChildViewById(rootView, id);
      if (exerciseExample == null) {
        break missingId;
      }

      id = R.id.flipCamera;
      ImageView flipCamera = ViewBindings.findChildViewById(rootView, id);
      if (flipCamera == null) {
        break missingId;
      }

      id = R.id.poseSkeleton;
      // The lookup result is cast to the declared type, so the view with this ID must be a
      // PoseSkeletonView or the assignment throws ClassCastException.
      PoseSkeletonView poseSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (poseSkeleton == null) {
        break missingId;
      }

      id = R.id.recognitionHint;
      TextView recognitionHint = ViewBindings.findChildViewById(rootView, id);
      if (recognitionHint == null) {
        break missingId;
      }

      id = R.id.repetitionCount;
      TextView repetitionCount = ViewBindings.findChildViewById(rootView, id);
      if (repetitionCount == null) {
        break missingId;
      }

      id = R.id.repetitionTarget;
      TextView repetitionTarget = ViewBindings.findChildViewById(rootView, id);
      if (repetitionTarget == null) {
        break missingId;
      }

      // The first and fourth arguments are both the root. A root that is not a FrameLayout has
      // already thrown at the earlier cast, before any later lookup ran.
      return new ActivityExerciseChallengeBinding((FrameLayout) rootView, cameraPreview,
          challengeBadge, challengeRoot, challengeToolbar, closeChallenge, exerciseExample,
          flipCamera, poseSkeleton, recognitionHint, repetitionCount, repetitionTarget);
    }
    // The ID left in id after the break is turned into its resource name for the message. The
    // exception is a NullPointerException even though nothing was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
