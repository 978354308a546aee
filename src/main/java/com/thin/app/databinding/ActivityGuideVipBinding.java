/*
 * Gives typed access to the fourteen views of the activity_guide_vip layout under a
 * ConstraintLayout root. Callers get an instance from an inflate overload, which inflates and then
 * calls bind, or from bind on an existing tree. bind checks each required id below the root in
 * turn and either returns a complete binding or throws naming the first missing id. The fields of
 * the returned instance all point into that one tree.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.guide.GuideFoodCarouselView;

/**
 * Every field is final and set only by the private constructor, which bind calls once all lookups
 * succeed.
 */
public final class ActivityGuideVipBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final LinearLayout ctaButton;

  @NonNull
  public final ImageView ctaButtonArrow;

  @NonNull
  public final TextView ctaButtonText;

  @NonNull
  public final ImageView featureImage;

  /**
   * Typed as the app's GuideFoodCarouselView, so the view under foodImage must be that class or a
   * subclass, or bind fails with ClassCastException at its lookup.
   */
  @NonNull
  public final GuideFoodCarouselView foodImage;

  @NonNull
  public final LinearLayout footerLinks;

  @NonNull
  public final NestedScrollView guideVipScroll;

  @NonNull
  public final TextView privacyLink;

  @NonNull
  public final TextView subscriptionText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView userAgreementLink;

  /**
   * Private, so bind is the only way to create an instance. Its positional arguments follow the
   * field order, so a view added to the layout must be added here, to the fields and to the call
   * in bind alike.
   */
  private ActivityGuideVipBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull ImageView closeButton,
      @NonNull LinearLayout ctaButton, @NonNull ImageView ctaButtonArrow,
      @NonNull TextView ctaButtonText, @NonNull ImageView featureImage,
      @NonNull GuideFoodCarouselView foodImage, @NonNull LinearLayout footerLinks,
      @NonNull NestedScrollView guideVipScroll, @NonNull TextView privacyLink,
      @NonNull TextView subscriptionText, @NonNull TextView subtitleText,
      @NonNull TextView titleText, @NonNull TextView userAgreementLink) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.closeButton = closeButton;
    this.ctaButton = ctaButton;
    this.ctaButtonArrow = ctaButtonArrow;
    this.ctaButtonText = ctaButtonText;
    this.featureImage = featureImage;
    this.foodImage = foodImage;
    this.footerLinks = footerLinks;
    this.guideVipScroll = guideVipScroll;
    this.privacyLink = privacyLink;
    this.subscriptionText = subscriptionText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.userAgreementLink = userAgreementLink;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, leaving the root's placement to the caller.
   */
  @NonNull
  public static ActivityGuideVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGuideVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater give the root layout params from
    // parent while still returning the layout's own root, which bind requires. An attachToParent
    // of true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_guide_vip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGuideVipBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in alphabetical field order, from bottomBar to userAgreementLink, and each
    // search covers only the root's descendants, never the root itself.
    missingId: {
      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.ctaButton;
      LinearLayout ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.ctaButtonArrow;
      ImageView ctaButtonArrow = ViewBindings.findChildViewById(rootView, id);
      if (ctaButtonArrow == null) {
        break missingId;
      }

      id = R.id.ctaButtonText;
      TextView ctaButtonText = ViewBindings.findChildViewById(rootView, id);
      if (ctaButtonText == null) {
        break missingId;
      }

      id = R.id.featureImage;
      ImageView featureImage = ViewBindings.findChildViewById(rootView, id);
      if (featureImage == null) {
        break missingId;
      }

      id = R.id.foodImage;
      GuideFoodCarouselView foodImage = ViewBindings.findChildViewById(rootView, id);
      if (foodImage == null) {
        break missingId;
      }

      id = R.id.footerLinks;
      LinearLayout footerLinks = ViewBindings.findChildViewById(rootView, id);
      if (footerLinks == null) {
        break missingId;
      }

      id = R.id.guideVipScroll;
      NestedScrollView guideVipScroll = ViewBindings.findChildViewById(rootView, id);
      if (guideVipScroll == null) {
        break missingId;
      }

      id = R.id.privacyLink;
      TextView privacyLink = ViewBindings.findChildViewById(rootView, id);
      if (privacyLink == null) {
        break missingId;
      }

      id = R.id.subscriptionText;
      TextView subscriptionText = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.userAgreementLink;
      TextView userAgreementLink = ViewBindings.findChildViewById(rootView, id);
      if (userAgreementLink == null) {
        break missingId;
      }

      // All fourteen views exist at this point. The root is cast last, so a root that is not a
      // ConstraintLayout throws ClassCastException only after every child was found.
      return new ActivityGuideVipBinding((ConstraintLayout) rootView, bottomBar, closeButton,
          ctaButton, ctaButtonArrow, ctaButtonText, featureImage, foodImage, footerLinks,
          guideVipScroll, privacyLink, subscriptionText, subtitleText, titleText, userAgreementLink
          );
    }
    // Maps the id left by the break to a name such as package:id/ctaButton when ctaButton was the
    // first absent view; the NullPointerException then carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
