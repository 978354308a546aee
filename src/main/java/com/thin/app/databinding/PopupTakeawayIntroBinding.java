/*
 * Gives typed access to the popup_takeaway_intro layout: a ConstraintLayout root, three text
 * views, a TextureView and the FrameLayout around it. inflate builds the layout and passes it to
 * bind; bind can also wrap a view inflated elsewhere. bind checks the children by id in order and
 * returns a holder only when all are found.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupTakeawayIntroBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView takeawayIntroNext;

  /**
   * The same object as rootView: bind casts the root into this field rather than searching for it
   * by id.
   */
  @NonNull
  public final ConstraintLayout takeawayIntroPanel;

  @NonNull
  public final TextView takeawayIntroSubtitle;

  @NonNull
  public final TextView takeawayIntroTitle;

  /**
   * A TextureView found by id inside the root; it exists as a separate view from
   * takeawayIntroVideoFrame.
   */
  @NonNull
  public final TextureView takeawayIntroVideo;

  @NonNull
  public final FrameLayout takeawayIntroVideoFrame;

  private PopupTakeawayIntroBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView takeawayIntroNext, @NonNull ConstraintLayout takeawayIntroPanel,
      @NonNull TextView takeawayIntroSubtitle, @NonNull TextView takeawayIntroTitle,
      @NonNull TextureView takeawayIntroVideo, @NonNull FrameLayout takeawayIntroVideoFrame) {
    this.rootView = rootView;
    this.takeawayIntroNext = takeawayIntroNext;
    this.takeawayIntroPanel = takeawayIntroPanel;
    this.takeawayIntroSubtitle = takeawayIntroSubtitle;
    this.takeawayIntroTitle = takeawayIntroTitle;
    this.takeawayIntroVideo = takeawayIntroVideo;
    this.takeawayIntroVideoFrame = takeawayIntroVideoFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupTakeawayIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupTakeawayIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only to build layout params; attaching is left to the line
    // below.
    View root = inflater.inflate(R.layout.popup_takeaway_intro, parent, false);
    if (attachToParent) {
      // NullPointerException here if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupTakeawayIntroBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.takeawayIntroNext;
      TextView takeawayIntroNext = ViewBindings.findChildViewById(rootView, id);
      if (takeawayIntroNext == null) {
        break missingId;
      }

      // The cast of the root sits after the takeawayIntroNext lookup. So a missing Next view is
      // reported before a root of the wrong type is detected by ClassCastException.
      ConstraintLayout takeawayIntroPanel = (ConstraintLayout) rootView;

      id = R.id.takeawayIntroSubtitle;
      TextView takeawayIntroSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (takeawayIntroSubtitle == null) {
        break missingId;
      }

      id = R.id.takeawayIntroTitle;
      TextView takeawayIntroTitle = ViewBindings.findChildViewById(rootView, id);
      if (takeawayIntroTitle == null) {
        break missingId;
      }

      id = R.id.takeawayIntroVideo;
      // findChildViewById searches inside the root; if the id exists but is not a TextureView,
      // this assignment throws ClassCastException.
      TextureView takeawayIntroVideo = ViewBindings.findChildViewById(rootView, id);
      if (takeawayIntroVideo == null) {
        break missingId;
      }

      id = R.id.takeawayIntroVideoFrame;
      FrameLayout takeawayIntroVideoFrame = ViewBindings.findChildViewById(rootView, id);
      if (takeawayIntroVideoFrame == null) {
        break missingId;
      }

      return new PopupTakeawayIntroBinding((ConstraintLayout) rootView, takeawayIntroNext,
          takeawayIntroPanel, takeawayIntroSubtitle, takeawayIntroTitle, takeawayIntroVideo,
          takeawayIntroVideoFrame);
    }
    // Names the first failed id in check order. If both Title and VideoFrame are absent, Title is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
