/*
 * Binds the thirteen views of popup_calorie_share_history to typed fields under a ConstraintLayout
 * root. These include three emoji image views, separate incoming and outgoing text and time views,
 * and three avatar views. inflate creates the root and always finishes in bind, which looks up
 * every child by id in a fixed order and builds the binding only when all are present. A missing
 * child ends the lookup with an exception naming that id, so a returned binding never has null
 * fields.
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

import com.google.android.material.imageview.ShapeableImageView;
import com.thin.app.R;

public final class PopupCalorieShareHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so the lookup accepts any view class carrying this id.
   */
  @NonNull
  public final View dragHandle;

  @NonNull
  public final ShapeableImageView friendAvatarFirst;

  @NonNull
  public final ImageView historyEmojiFirst;

  @NonNull
  public final ImageView historyEmojiSecond;

  @NonNull
  public final ImageView historyEmojiThird;

  @NonNull
  public final TextView incomingMessage;

  @NonNull
  public final TextView incomingTime;

  @NonNull
  public final LinearLayout outgoingEmojiBubble;

  @NonNull
  public final TextView outgoingEmojiTime;

  @NonNull
  public final TextView outgoingMessage;

  @NonNull
  public final TextView outgoingMessageTime;

  @NonNull
  public final ShapeableImageView selfAvatarEmoji;

  @NonNull
  public final ShapeableImageView selfAvatarMessage;

  /**
   * Takes the views in the same order bind finds them; adding a view means changing the field,
   * this signature and bind together.
   */
  private PopupCalorieShareHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dragHandle, @NonNull ShapeableImageView friendAvatarFirst,
      @NonNull ImageView historyEmojiFirst, @NonNull ImageView historyEmojiSecond,
      @NonNull ImageView historyEmojiThird, @NonNull TextView incomingMessage,
      @NonNull TextView incomingTime, @NonNull LinearLayout outgoingEmojiBubble,
      @NonNull TextView outgoingEmojiTime, @NonNull TextView outgoingMessage,
      @NonNull TextView outgoingMessageTime, @NonNull ShapeableImageView selfAvatarEmoji,
      @NonNull ShapeableImageView selfAvatarMessage) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.friendAvatarFirst = friendAvatarFirst;
    this.historyEmojiFirst = historyEmojiFirst;
    this.historyEmojiSecond = historyEmojiSecond;
    this.historyEmojiThird = historyEmojiThird;
    this.incomingMessage = incomingMessage;
    this.incomingTime = incomingTime;
    this.outgoingEmojiBubble = outgoingEmojiBubble;
    this.outgoingEmojiTime = outgoingEmojiTime;
    this.outgoingMessage = outgoingMessage;
    this.outgoingMessageTime = outgoingMessageTime;
    this.selfAvatarEmoji = selfAvatarEmoji;
    this.selfAvatarMessage = selfAvatarMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupCalorieShareHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached root with no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupCalorieShareHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the popup's own root, which bind needs,
    // instead of the parent.
    View root = inflater.inflate(R.layout.popup_calorie_share_history, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupCalorieShareHistoryBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.dragHandle;
      // id is reassigned before every lookup so that, on a break, it names exactly the child that
      // was null.
      View dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.friendAvatarFirst;
      // The generic lookup result is cast to the declared type on assignment. A view with this id
      // whose class is not a ShapeableImageView therefore throws ClassCastException here rather
      // than reaching the missing-view error.
      ShapeableImageView friendAvatarFirst = ViewBindings.findChildViewById(rootView, id);
      if (friendAvatarFirst == null) {
        break missingId;
      }

      id = R.id.historyEmojiFirst;
      ImageView historyEmojiFirst = ViewBindings.findChildViewById(rootView, id);
      if (historyEmojiFirst == null) {
        break missingId;
      }

      id = R.id.historyEmojiSecond;
      ImageView historyEmojiSecond = ViewBindings.findChildViewById(rootView, id);
      if (historyEmojiSecond == null) {
        break missingId;
      }

      id = R.id.historyEmojiThird;
      ImageView historyEmojiThird = ViewBindings.findChildViewById(rootView, id);
      if (historyEmojiThird == null) {
        break missingId;
      }

      id = R.id.incomingMessage;
      TextView incomingMessage = ViewBindings.findChildViewById(rootView, id);
      if (incomingMessage == null) {
        break missingId;
      }

      id = R.id.incomingTime;
      TextView incomingTime = ViewBindings.findChildViewById(rootView, id);
      if (incomingTime == null) {
        break missingId;
      }

      // Only the container itself is bound; any views inside it get no fields here and would need
      // their own lookup.
      id = R.id.outgoingEmojiBubble;
      LinearLayout outgoingEmojiBubble = ViewBindings.findChildViewById(rootView, id);
      if (outgoingEmojiBubble == null) {
        break missingId;
      }

      id = R.id.outgoingEmojiTime;
      TextView outgoingEmojiTime = ViewBindings.findChildViewById(rootView, id);
      if (outgoingEmojiTime == null) {
        break missingId;
      }

      id = R.id.outgoingMessage;
      TextView outgoingMessage = ViewBindings.findChildViewById(rootView, id);
      if (outgoingMessage == null) {
        break missingId;
      }

      id = R.id.outgoingMessageTime;
      TextView outgoingMessageTime = ViewBindings.findChildViewById(rootView, id);
      if (outgoingMessageTime == null) {
        break missingId;
      }

      id = R.id.selfAvatarEmoji;
      ShapeableImageView selfAvatarEmoji = ViewBindings.findChildViewById(rootView, id);
      if (selfAvatarEmoji == null) {
        break missingId;
      }

      id = R.id.selfAvatarMessage;
      ShapeableImageView selfAvatarMessage = ViewBindings.findChildViewById(rootView, id);
      if (selfAvatarMessage == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout is deferred until all thirteen children exist, so a
      // wrong root type shows up as ClassCastException only for an otherwise complete layout.
      return new PopupCalorieShareHistoryBinding((ConstraintLayout) rootView, dragHandle,
          friendAvatarFirst, historyEmojiFirst, historyEmojiSecond, historyEmojiThird,
          incomingMessage, incomingTime, outgoingEmojiBubble, outgoingEmojiTime, outgoingMessage,
          outgoingMessageTime, selfAvatarEmoji, selfAvatarMessage);
    }
    // For instance, with only outgoingMessageTime missing, ten lookups succeed and the resource
    // name of the eleventh id goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, not a resource exception, so callers
    // catching missing views must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
