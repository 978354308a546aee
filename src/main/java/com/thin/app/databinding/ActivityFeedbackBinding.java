/*
 * Holds the views of the feedback form, found once so screen code can read and update them
 * directly: category chips, detail and contact text inputs, an image grid with its count label, a
 * submit button with its container, a scroll view and a toolbar. inflate creates the layout from
 * R.layout.activity_feedback and hands the root to bind. bind resolves thirteen children by ID in
 * a fixed order and throws NullPointerException naming the first one absent. Callers holding an
 * already inflated root call bind directly and skip inflation, and an instance exists only when
 * every child was found.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class ActivityFeedbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView bugChip;

  @NonNull
  public final EditText contactInput;

  @NonNull
  public final TextView contentChip;

  @NonNull
  public final EditText detailInput;

  @NonNull
  public final NestedScrollView feedbackScroll;

  @NonNull
  public final TextView imageCount;

  @NonNull
  public final GridLayout imageGrid;

  @NonNull
  public final TextView otherChip;

  @NonNull
  public final TextView productChip;

  @NonNull
  public final TextView submitButton;

  /**
   * Both FrameLayout fields get their type from the assignment in bind, so a layout that changes
   * either container to another class fails with ClassCastException when bound.
   */
  @NonNull
  public final FrameLayout submitContainer;

  @NonNull
  public final FrameLayout toolbar;

  /**
   * Argument order must mirror the constructor call in bind. Seven parameters share the TextView
   * type, so a swapped pair would compile and quietly mis-assign fields.
   */
  private ActivityFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull TextView bugChip, @NonNull EditText contactInput,
      @NonNull TextView contentChip, @NonNull EditText detailInput,
      @NonNull NestedScrollView feedbackScroll, @NonNull TextView imageCount,
      @NonNull GridLayout imageGrid, @NonNull TextView otherChip, @NonNull TextView productChip,
      @NonNull TextView submitButton, @NonNull FrameLayout submitContainer,
      @NonNull FrameLayout toolbar) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bugChip = bugChip;
    this.contactInput = contactInput;
    this.contentChip = contentChip;
    this.detailInput = detailInput;
    this.feedbackScroll = feedbackScroll;
    this.imageCount = imageCount;
    this.imageGrid = imageGrid;
    this.otherChip = otherChip;
    this.productChip = productChip;
    this.submitButton = submitButton;
    this.submitContainer = submitContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller must attach the root, for example by passing
    // getRoot() to setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters here; attaching, when asked for, is done
    // separately by addView below.
    View root = inflater.inflate(R.layout.activity_feedback, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedbackBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one leaves the block and is reported.
    int id;
    // id is updated before every lookup, so a break leaves it naming the view that failed. For
    // example, if only toolbar is missing, all twelve earlier lookups succeed and the message
    // names toolbar.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bugChip;
      TextView bugChip = ViewBindings.findChildViewById(rootView, id);
      if (bugChip == null) {
        break missingId;
      }

      id = R.id.contactInput;
      // The inputs are bound as EditText, so the views with these IDs must be EditText or a
      // subclass, or the assignment throws.
      EditText contactInput = ViewBindings.findChildViewById(rootView, id);
      if (contactInput == null) {
        break missingId;
      }

      id = R.id.contentChip;
      TextView contentChip = ViewBindings.findChildViewById(rootView, id);
      if (contentChip == null) {
        break missingId;
      }

      id = R.id.detailInput;
      EditText detailInput = ViewBindings.findChildViewById(rootView, id);
      if (detailInput == null) {
        break missingId;
      }

      id = R.id.feedbackScroll;
      NestedScrollView feedbackScroll = ViewBindings.findChildViewById(rootView, id);
      if (feedbackScroll == null) {
        break missingId;
      }

      id = R.id.imageCount;
      TextView imageCount = ViewBindings.findChildViewById(rootView, id);
      if (imageCount == null) {
        break missingId;
      }

      id = R.id.imageGrid;
      GridLayout imageGrid = ViewBindings.findChildViewById(rootView, id);
      if (imageGrid == null) {
        break missingId;
      }

      id = R.id.otherChip;
      TextView otherChip = ViewBindings.findChildViewById(rootView, id);
      if (otherChip == null) {
        break missingId;
      }

      id = R.id.productChip;
      TextView productChip = ViewBindings.findChildViewById(rootView, id);
      if (productChip == null) {
        break missingId;
      }

      id = R.id.submitButton;
      TextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.submitContainer;
      FrameLayout submitContainer = ViewBindings.findChildViewById(rootView, id);
      if (submitContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      FrameLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups; the root cast requires the layout's top view to
      // be a ConstraintLayout.
      return new ActivityFeedbackBinding((ConstraintLayout) rootView, backButton, bugChip,
          contactInput, contentChip, detailInput, feedbackScroll, imageCount, imageGrid, otherChip,
          productChip, submitButton, submitContainer, toolbar);
    }
    // Only the first missing ID in lookup order is reported, even when several views are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
