/*
 * Binds the food camera screen's layout. The inflate overloads build the view tree from
 * R.layout.activity_food_camera and pass its root to bind. bind resolves nineteen required
 * descendants by id, keeping eighteen as views and wrapping vipActions in its own binding. Lookups
 * run in a fixed order and stop at the first absent view, so a layout missing several ids reports
 * only the earliest one in that order. Once built, the object holds no mutable state, and every
 * field points into the tree returned by getRoot.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.guide.GuideRecognizeRingView;

public final class ActivityFoodCameraBinding implements ViewBinding {
  /**
   * This is the View that was passed to bind, downcast to ConstraintLayout, and it is exposed only
   * through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView albumButton;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ImageView captureOverlay;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView cornerLeftBottom;

  @NonNull
  public final ImageView cornerLeftTop;

  @NonNull
  public final ImageView cornerRightBottom;

  @NonNull
  public final ImageView cornerRightTop;

  @NonNull
  public final TextView hintText;

  /**
   * The field holds the ViewStub object itself. The binding never inflates it, so any later
   * inflation and access to the inflated content happen outside this class.
   */
  @NonNull
  public final ViewStub inlineResultStub;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final FrameLayout recognizingFoodContainer;

  @NonNull
  public final ImageView recognizingFoodImage;

  @NonNull
  public final GuideRecognizeRingView recognizingRing;

  @NonNull
  public final LinearLayout recognizingTip;

  @NonNull
  public final ImageView shutterButton;

  @NonNull
  public final ConstraintLayout viewfinder;

  @NonNull
  public final ConstraintLayout viewfinderGroup;

  /**
   * Unlike the other fields, this is a child binding rather than a View; the included layout's
   * views are reached through its own fields.
   */
  @NonNull
  public final ViewFoodVipActionsBinding vipActions;

  /**
   * The constructor is private so that bind is the only way in. It copies references without
   * checking them, because bind has already rejected nulls.
   */
  private ActivityFoodCameraBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView albumButton,
      @NonNull ConstraintLayout bottomBar, @NonNull ImageView captureOverlay,
      @NonNull ImageView closeButton, @NonNull ImageView cornerLeftBottom,
      @NonNull ImageView cornerLeftTop, @NonNull ImageView cornerRightBottom,
      @NonNull ImageView cornerRightTop, @NonNull TextView hintText,
      @NonNull ViewStub inlineResultStub, @NonNull PreviewView previewView,
      @NonNull FrameLayout recognizingFoodContainer, @NonNull ImageView recognizingFoodImage,
      @NonNull GuideRecognizeRingView recognizingRing, @NonNull LinearLayout recognizingTip,
      @NonNull ImageView shutterButton, @NonNull ConstraintLayout viewfinder,
      @NonNull ConstraintLayout viewfinderGroup, @NonNull ViewFoodVipActionsBinding vipActions) {
    this.rootView = rootView;
    this.albumButton = albumButton;
    this.bottomBar = bottomBar;
    this.captureOverlay = captureOverlay;
    this.closeButton = closeButton;
    this.cornerLeftBottom = cornerLeftBottom;
    this.cornerLeftTop = cornerLeftTop;
    this.cornerRightBottom = cornerRightBottom;
    this.cornerRightTop = cornerRightTop;
    this.hintText = hintText;
    this.inlineResultStub = inlineResultStub;
    this.previewView = previewView;
    this.recognizingFoodContainer = recognizingFoodContainer;
    this.recognizingFoodImage = recognizingFoodImage;
    this.recognizingRing = recognizingRing;
    this.recognizingTip = recognizingTip;
    this.shutterButton = shutterButton;
    this.viewfinder = viewfinder;
    this.viewfinderGroup = viewfinderGroup;
    this.vipActions = vipActions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFoodCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root is left detached and gets no layout parameters derived
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFoodCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root rather than the
    // parent, which bind needs; a given parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_food_camera, parent, false);
    // A true flag needs a non-null parent, otherwise parent.addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's root ConstraintLayout. Failure is signalled only by an
   * exception, never by a null return.
   */
  @NonNull
  public static ActivityFoodCameraBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // Each failed check breaks out of this labelled block while id still holds the id just looked
    // up. Success returns from inside the block, so the code after it runs only on a miss.
    missingId: {
      id = R.id.albumButton;
      ImageView albumButton = ViewBindings.findChildViewById(rootView, id);
      if (albumButton == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.captureOverlay;
      ImageView captureOverlay = ViewBindings.findChildViewById(rootView, id);
      if (captureOverlay == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.cornerLeftBottom;
      ImageView cornerLeftBottom = ViewBindings.findChildViewById(rootView, id);
      if (cornerLeftBottom == null) {
        break missingId;
      }

      id = R.id.cornerLeftTop;
      ImageView cornerLeftTop = ViewBindings.findChildViewById(rootView, id);
      if (cornerLeftTop == null) {
        break missingId;
      }

      id = R.id.cornerRightBottom;
      ImageView cornerRightBottom = ViewBindings.findChildViewById(rootView, id);
      if (cornerRightBottom == null) {
        break missingId;
      }

      id = R.id.cornerRightTop;
      ImageView cornerRightTop = ViewBindings.findChildViewById(rootView, id);
      if (cornerRightTop == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.inlineResultStub;
      ViewStub inlineResultStub = ViewBindings.findChildViewById(rootView, id);
      if (inlineResultStub == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.recognizingFoodContainer;
      FrameLayout recognizingFoodContainer = ViewBindings.findChildViewById(rootView, id);
      if (recognizingFoodContainer == null) {
        break missingId;
      }

      id = R.id.recognizingFoodImage;
      ImageView recognizingFoodImage = ViewBindings.findChildViewById(rootView, id);
      if (recognizingFoodImage == null) {
        break missingId;
      }

      id = R.id.recognizingRing;
      GuideRecognizeRingView recognizingRing = ViewBindings.findChildViewById(rootView, id);
      if (recognizingRing == null) {
        break missingId;
      }

      id = R.id.recognizingTip;
      LinearLayout recognizingTip = ViewBindings.findChildViewById(rootView, id);
      if (recognizingTip == null) {
        break missingId;
      }

      id = R.id.shutterButton;
      ImageView shutterButton = ViewBindings.findChildViewById(rootView, id);
      if (shutterButton == null) {
        break missingId;
      }

      id = R.id.viewfinder;
      ConstraintLayout viewfinder = ViewBindings.findChildViewById(rootView, id);
      if (viewfinder == null) {
        break missingId;
      }

      id = R.id.viewfinderGroup;
      ConstraintLayout viewfinderGroup = ViewBindings.findChildViewById(rootView, id);
      if (viewfinderGroup == null) {
        break missingId;
      }

      // This view is fetched as a plain View because it is the root of an included layout. The
      // nested binding's bind then resolves that layout's own children from it.
      id = R.id.vipActions;
      View vipActions = ViewBindings.findChildViewById(rootView, id);
      if (vipActions == null) {
        break missingId;
      }
      ViewFoodVipActionsBinding binding_vipActions = ViewFoodVipActionsBinding.bind(vipActions);

      // The cast assumes the root is a ConstraintLayout; any other type raises ClassCastException
      // here, after all lookups have passed.
      return new ActivityFoodCameraBinding((ConstraintLayout) rootView, albumButton, bottomBar,
          captureOverlay, closeButton, cornerLeftBottom, cornerLeftTop, cornerRightBottom,
          cornerRightTop, hintText, inlineResultStub, previewView, recognizingFoodContainer,
          recognizingFoodImage, recognizingRing, recognizingTip, shutterButton, viewfinder,
          viewfinderGroup, binding_vipActions);
    }
    // getResourceName turns the numeric id into the form package:id/entryName, so a missing
    // shutterButton is reported by name rather than as an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
