/*
 * Wraps an inflated dialog_weight_feedback layout and exposes its views as typed fields, so
 * callers reach them without their own lookups. Both inflate overloads inflate the layout
 * detached, optionally add it to a parent, then pass the root to bind, which is the only path that
 * builds an instance. bind resolves each id beneath the root in a fixed order and stops at the
 * first absent one, reporting its resource name in a NullPointerException. Once built, the
 * instance holds only final references.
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

public final class DialogWeightFeedbackBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot. It is the same object as feedbackRoot, since bind
   * fills both by casting the passed root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView adviceBody;

  @NonNull
  public final ImageView adviceIcon;

  @NonNull
  public final ConstraintLayout advicePanel;

  @NonNull
  public final ImageView advicePointer;

  @NonNull
  public final TextView adviceTitle;

  @NonNull
  public final TextView currentLabel;

  @NonNull
  public final TextView currentUnit;

  @NonNull
  public final TextView currentValue;

  @NonNull
  public final ImageView deltaIcon;

  @NonNull
  public final LinearLayout deltaPill;

  @NonNull
  public final TextView deltaValue;

  @NonNull
  public final ImageView feedbackBackground;

  @NonNull
  public final ConstraintLayout feedbackCard;

  @NonNull
  public final TextView feedbackContinue;

  @NonNull
  public final ImageView feedbackMascot;

  /**
   * Not looked up by id: bind fills it by casting the root view itself, so it always equals
   * rootView.
   */
  @NonNull
  public final ConstraintLayout feedbackRoot;

  @NonNull
  public final TextView feedbackSubtitle;

  @NonNull
  public final TextView feedbackTitle;

  @NonNull
  public final TextView previousValue;

  /**
   * Private, so instances come only from bind, after every child reference has been checked for
   * null. This is what lets every field carry NonNull.
   */
  private DialogWeightFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView adviceBody, @NonNull ImageView adviceIcon,
      @NonNull ConstraintLayout advicePanel, @NonNull ImageView advicePointer,
      @NonNull TextView adviceTitle, @NonNull TextView currentLabel, @NonNull TextView currentUnit,
      @NonNull TextView currentValue, @NonNull ImageView deltaIcon, @NonNull LinearLayout deltaPill,
      @NonNull TextView deltaValue, @NonNull ImageView feedbackBackground,
      @NonNull ConstraintLayout feedbackCard, @NonNull TextView feedbackContinue,
      @NonNull ImageView feedbackMascot, @NonNull ConstraintLayout feedbackRoot,
      @NonNull TextView feedbackSubtitle, @NonNull TextView feedbackTitle,
      @NonNull TextView previousValue) {
    this.rootView = rootView;
    this.adviceBody = adviceBody;
    this.adviceIcon = adviceIcon;
    this.advicePanel = advicePanel;
    this.advicePointer = advicePointer;
    this.adviceTitle = adviceTitle;
    this.currentLabel = currentLabel;
    this.currentUnit = currentUnit;
    this.currentValue = currentValue;
    this.deltaIcon = deltaIcon;
    this.deltaPill = deltaPill;
    this.deltaValue = deltaValue;
    this.feedbackBackground = feedbackBackground;
    this.feedbackCard = feedbackCard;
    this.feedbackContinue = feedbackContinue;
    this.feedbackMascot = feedbackMascot;
    this.feedbackRoot = feedbackRoot;
    this.feedbackSubtitle = feedbackSubtitle;
    this.feedbackTitle = feedbackTitle;
    this.previousValue = previousValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout parameters from a
   * container, and the caller must add it wherever it is shown.
   */
  @NonNull
  public static DialogWeightFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWeightFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching, so the inflater returns the layout's
    // own root rather than the parent. A given parent still supplies layout parameters for that
    // root.
    View root = inflater.inflate(R.layout.dialog_weight_feedback, parent, false);
    // Adding manually keeps root pointing at the layout so bind receives it. parent must be
    // non-null whenever attachToParent is true, because it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose hierarchy came from this layout, not only one inflated here. Every
   * listed id must be present among the root's descendants, and the root must be a
   * ConstraintLayout, or an exception follows.
   */
  @NonNull
  public static DialogWeightFeedbackBinding bind(@NonNull View rootView) {
    int id;
    // In this labelled block, each failed lookup breaks out to the throw below, skipping the
    // return. id still holds the id being sought, so the error names the first missing view in
    // this order. Example: if adviceBody is found but adviceIcon is absent, id is R.id.adviceIcon
    // when the break fires.
    missingId: {
      id = R.id.adviceBody;
      // findChildViewById searches the root's children and their subtrees, not the root itself,
      // which is why the root's own reference is taken by a cast further down.
      TextView adviceBody = ViewBindings.findChildViewById(rootView, id);
      if (adviceBody == null) {
        break missingId;
      }

      id = R.id.adviceIcon;
      ImageView adviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (adviceIcon == null) {
        break missingId;
      }

      id = R.id.advicePanel;
      ConstraintLayout advicePanel = ViewBindings.findChildViewById(rootView, id);
      if (advicePanel == null) {
        break missingId;
      }

      id = R.id.advicePointer;
      ImageView advicePointer = ViewBindings.findChildViewById(rootView, id);
      if (advicePointer == null) {
        break missingId;
      }

      id = R.id.adviceTitle;
      TextView adviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (adviceTitle == null) {
        break missingId;
      }

      id = R.id.currentLabel;
      TextView currentLabel = ViewBindings.findChildViewById(rootView, id);
      if (currentLabel == null) {
        break missingId;
      }

      id = R.id.currentUnit;
      TextView currentUnit = ViewBindings.findChildViewById(rootView, id);
      if (currentUnit == null) {
        break missingId;
      }

      id = R.id.currentValue;
      TextView currentValue = ViewBindings.findChildViewById(rootView, id);
      if (currentValue == null) {
        break missingId;
      }

      id = R.id.deltaIcon;
      ImageView deltaIcon = ViewBindings.findChildViewById(rootView, id);
      if (deltaIcon == null) {
        break missingId;
      }

      id = R.id.deltaPill;
      LinearLayout deltaPill = ViewBindings.findChildViewById(rootView, id);
      if (deltaPill == null) {
        break missingId;
      }

      id = R.id.deltaValue;
      TextView deltaValue = ViewBindings.findChildViewById(rootView, id);
      if (deltaValue == null) {
        break missingId;
      }

      id = R.id.feedbackBackground;
      ImageView feedbackBackground = ViewBindings.findChildViewById(rootView, id);
      if (feedbackBackground == null) {
        break missingId;
      }

      id = R.id.feedbackCard;
      ConstraintLayout feedbackCard = ViewBindings.findChildViewById(rootView, id);
      if (feedbackCard == null) {
        break missingId;
      }

      id = R.id.feedbackContinue;
      TextView feedbackContinue = ViewBindings.findChildViewById(rootView, id);
      if (feedbackContinue == null) {
        break missingId;
      }

      id = R.id.feedbackMascot;
      ImageView feedbackMascot = ViewBindings.findChildViewById(rootView, id);
      if (feedbackMascot == null) {
        break missingId;
      }

      // Because the cast sits mid-sequence, a root of another type raises ClassCastException only
      // after the lookups above all succeed; a missing id earlier is still reported first.
      ConstraintLayout feedbackRoot = (ConstraintLayout) rootView;

      id = R.id.feedbackSubtitle;
      TextView feedbackSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (feedbackSubtitle == null) {
        break missingId;
      }

      id = R.id.feedbackTitle;
      TextView feedbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (feedbackTitle == null) {
        break missingId;
      }

      id = R.id.previousValue;
      TextView previousValue = ViewBindings.findChildViewById(rootView, id);
      if (previousValue == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded, so no argument here is null.
      return new DialogWeightFeedbackBinding((ConstraintLayout) rootView, adviceBody, adviceIcon,
          advicePanel, advicePointer, adviceTitle, currentLabel, currentUnit, currentValue,
          deltaIcon, deltaPill, deltaValue, feedbackBackground, feedbackCard, feedbackContinue,
          feedbackMascot, feedbackRoot, feedbackSubtitle, feedbackTitle, previousValue);
    }
    // Converts the numeric id into its full package:type/entry resource name for the message. This
    // call itself throws if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
