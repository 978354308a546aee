/*
 * Connects the recharge screen's layout to typed fields, so callers reach its views without
 * calling findViewById themselves. Both inflate overloads lead to bind. It looks up every required
 * child view by ID in a fixed order and builds an instance only when all of them are found.
 * Otherwise it throws, naming the first missing ID. The fields are final and set once in the
 * private constructor, so a binding always matches the single view tree it was built from and
 * never changes. The root of the layout must be a ConstraintLayout.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.guide.GuideFoodCarouselView;

/**
 * Holds one reference per identified view in the recharge layout. Instances come only from inflate
 * or bind, because the constructor is private, and every field is non-null once an instance
 * exists.
 */
public final class ActivityRechargeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The alipay and wechat groups run in parallel, each with a row, icon, label, selection image
   * and discount badge. Code that switches the selected payment row has to update both groups
   * together.
   */
  @NonNull
  public final TextView alipayDiscountBadge;

  @NonNull
  public final ImageView alipayIcon;

  @NonNull
  public final TextView alipayLabel;

  @NonNull
  public final ConstraintLayout alipayPayRow;

  @NonNull
  public final ImageView alipayPaySelect;

  @NonNull
  public final ImageView benefitsComparison;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView disclaimerText;

  /**
   * Declared as the app's own view type, so the foodImage ID in the layout must belong to that
   * class or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final GuideFoodCarouselView foodImage;

  @NonNull
  public final LinearLayout footerLinks;

  @NonNull
  public final LinearLayout payButton;

  @NonNull
  public final ImageView payButtonArrow;

  @NonNull
  public final TextView payButtonText;

  @NonNull
  public final LinearLayout payMethodRow;

  /**
   * A Space widget only takes up room and draws nothing; it is bound here because it carries an ID
   * in the layout.
   */
  @NonNull
  public final Space payMethodSpacing;

  /**
   * Only the RecyclerView itself is looked up; this class attaches no adapter or layout manager,
   * so the list shows nothing until the caller supplies them. The same holds for reviewRow.
   */
  @NonNull
  public final RecyclerView planList;

  @NonNull
  public final TextView privacyLink;

  @NonNull
  public final NestedScrollView rechargeScroll;

  @NonNull
  public final TextView renewHintText;

  @NonNull
  public final RecyclerView reviewRow;

  @NonNull
  public final TextView reviewTitle;

  @NonNull
  public final ImageView reviewTitleLeft;

  @NonNull
  public final ImageView reviewTitleRight;

  @NonNull
  public final LinearLayout reviewTitleRow;

  @NonNull
  public final TextView userAgreementLink;

  @NonNull
  public final TextView wechatDiscountBadge;

  @NonNull
  public final ImageView wechatIcon;

  @NonNull
  public final TextView wechatLabel;

  @NonNull
  public final ConstraintLayout wechatPayRow;

  @NonNull
  public final ImageView wechatPaySelect;

  /**
   * Stores the references without checking them; the non-null guarantee comes entirely from bind
   * having verified each lookup first.
   */
  private ActivityRechargeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alipayDiscountBadge, @NonNull ImageView alipayIcon,
      @NonNull TextView alipayLabel, @NonNull ConstraintLayout alipayPayRow,
      @NonNull ImageView alipayPaySelect, @NonNull ImageView benefitsComparison,
      @NonNull LinearLayout bottomBar, @NonNull ImageView closeButton,
      @NonNull TextView disclaimerText, @NonNull GuideFoodCarouselView foodImage,
      @NonNull LinearLayout footerLinks, @NonNull LinearLayout payButton,
      @NonNull ImageView payButtonArrow, @NonNull TextView payButtonText,
      @NonNull LinearLayout payMethodRow, @NonNull Space payMethodSpacing,
      @NonNull RecyclerView planList, @NonNull TextView privacyLink,
      @NonNull NestedScrollView rechargeScroll, @NonNull TextView renewHintText,
      @NonNull RecyclerView reviewRow, @NonNull TextView reviewTitle,
      @NonNull ImageView reviewTitleLeft, @NonNull ImageView reviewTitleRight,
      @NonNull LinearLayout reviewTitleRow, @NonNull TextView userAgreementLink,
      @NonNull TextView wechatDiscountBadge, @NonNull ImageView wechatIcon,
      @NonNull TextView wechatLabel, @NonNull ConstraintLayout wechatPayRow,
      @NonNull ImageView wechatPaySelect) {
    this.rootView = rootView;
    this.alipayDiscountBadge = alipayDiscountBadge;
    this.alipayIcon = alipayIcon;
    this.alipayLabel = alipayLabel;
    this.alipayPayRow = alipayPayRow;
    this.alipayPaySelect = alipayPaySelect;
    this.benefitsComparison = benefitsComparison;
    this.bottomBar = bottomBar;
    this.closeButton = closeButton;
    this.disclaimerText = disclaimerText;
    this.foodImage = foodImage;
    this.footerLinks = footerLinks;
    this.payButton = payButton;
    this.payButtonArrow = payButtonArrow;
    this.payButtonText = payButtonText;
    this.payMethodRow = payMethodRow;
    this.payMethodSpacing = payMethodSpacing;
    this.planList = planList;
    this.privacyLink = privacyLink;
    this.rechargeScroll = rechargeScroll;
    this.renewHintText = renewHintText;
    this.reviewRow = reviewRow;
    this.reviewTitle = reviewTitle;
    this.reviewTitleLeft = reviewTitleLeft;
    this.reviewTitleRight = reviewTitleRight;
    this.reviewTitleRow = reviewTitleRow;
    this.userAgreementLink = userAgreementLink;
    this.wechatDiscountBadge = wechatDiscountBadge;
    this.wechatIcon = wechatIcon;
    this.wechatLabel = wechatLabel;
    this.wechatPayRow = wechatPayRow;
    this.wechatPaySelect = wechatPaySelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout on every call; this is the view an activity passes to
    // setContentView.
    return rootView;
  }

  @NonNull
  public static ActivityRechargeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container, so any layout_
    // attributes on the root element are ignored until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRechargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the inflater returns the layout's own root rather than
    // the parent. A non-null parent still supplies matching LayoutParams to that root.
    View root = inflater.inflate(R.layout.activity_recharge, parent, false);
    if (attachToParent) {
      // Precondition: attachToParent true with a null parent throws a NullPointerException here,
      // after inflation has already happened.
      parent.addView(root);
    }
    // An inflated layout can still fail in bind if the resource lacks any required ID.
    return bind(root);
  }

  @NonNull
  public static ActivityRechargeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: any failed lookup breaks out with id still holding the failing ID and skips
    // the constructor call, so the code after the block runs only on failure.
    missingId: {
      // id is assigned before each lookup so the error message names the view that was actually
      // missing. Lookups run in field-name order, and only the first missing ID in that order is
      // reported, even if several are absent.
      id = R.id.alipayDiscountBadge;
      // findChildViewById searches the children of rootView and their descendants but not rootView
      // itself, and returns null when nothing matches. The result is cast to the declared type, so
      // a view with the right ID but the wrong class throws a ClassCastException instead of
      // breaking out.
      TextView alipayDiscountBadge = ViewBindings.findChildViewById(rootView, id);
      if (alipayDiscountBadge == null) {
        break missingId;
      }

      id = R.id.alipayIcon;
      ImageView alipayIcon = ViewBindings.findChildViewById(rootView, id);
      if (alipayIcon == null) {
        break missingId;
      }

      id = R.id.alipayLabel;
      TextView alipayLabel = ViewBindings.findChildViewById(rootView, id);
      if (alipayLabel == null) {
        break missingId;
      }

      id = R.id.alipayPayRow;
      ConstraintLayout alipayPayRow = ViewBindings.findChildViewById(rootView, id);
      if (alipayPayRow == null) {
        break missingId;
      }

      id = R.id.alipayPaySelect;
      ImageView alipayPaySelect = ViewBindings.findChildViewById(rootView, id);
      if (alipayPaySelect == null) {
        break missingId;
      }

      id = R.id.benefitsComparison;
      ImageView benefitsComparison = ViewBindings.findChildViewById(rootView, id);
      if (benefitsComparison == null) {
        break missingId;
      }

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

      id = R.id.disclaimerText;
      TextView disclaimerText = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerText == null) {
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

      id = R.id.payButton;
      LinearLayout payButton = ViewBindings.findChildViewById(rootView, id);
      if (payButton == null) {
        break missingId;
      }

      id = R.id.payButtonArrow;
      ImageView payButtonArrow = ViewBindings.findChildViewById(rootView, id);
      if (payButtonArrow == null) {
        break missingId;
      }

      id = R.id.payButtonText;
      TextView payButtonText = ViewBindings.findChildViewById(rootView, id);
      if (payButtonText == null) {
        break missingId;
      }

      id = R.id.payMethodRow;
      LinearLayout payMethodRow = ViewBindings.findChildViewById(rootView, id);
      if (payMethodRow == null) {
        break missingId;
      }

      id = R.id.payMethodSpacing;
      Space payMethodSpacing = ViewBindings.findChildViewById(rootView, id);
      if (payMethodSpacing == null) {
        break missingId;
      }

      id = R.id.planList;
      RecyclerView planList = ViewBindings.findChildViewById(rootView, id);
      if (planList == null) {
        break missingId;
      }

      id = R.id.privacyLink;
      TextView privacyLink = ViewBindings.findChildViewById(rootView, id);
      if (privacyLink == null) {
        break missingId;
      }

      id = R.id.rechargeScroll;
      // Views nested inside the scroll container are still found by the other lookups, because the
      // search covers the whole subtree under the root.
      NestedScrollView rechargeScroll = ViewBindings.findChildViewById(rootView, id);
      if (rechargeScroll == null) {
        break missingId;
      }

      id = R.id.renewHintText;
      TextView renewHintText = ViewBindings.findChildViewById(rootView, id);
      if (renewHintText == null) {
        break missingId;
      }

      id = R.id.reviewRow;
      RecyclerView reviewRow = ViewBindings.findChildViewById(rootView, id);
      if (reviewRow == null) {
        break missingId;
      }

      id = R.id.reviewTitle;
      TextView reviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (reviewTitle == null) {
        break missingId;
      }

      id = R.id.reviewTitleLeft;
      ImageView reviewTitleLeft = ViewBindings.findChildViewById(rootView, id);
      if (reviewTitleLeft == null) {
        break missingId;
      }

      id = R.id.reviewTitleRight;
      ImageView reviewTitleRight = ViewBindings.findChildViewById(rootView, id);
      if (reviewTitleRight == null) {
        break missingId;
      }

      id = R.id.reviewTitleRow;
      LinearLayout reviewTitleRow = ViewBindings.findChildViewById(rootView, id);
      if (reviewTitleRow == null) {
        break missingId;
      }

      id = R.id.userAgreementLink;
      TextView userAgreementLink = ViewBindings.findChildViewById(rootView, id);
      if (userAgreementLink == null) {
        break missingId;
      }

      id = R.id.wechatDiscountBadge;
      TextView wechatDiscountBadge = ViewBindings.findChildViewById(rootView, id);
      if (wechatDiscountBadge == null) {
        break missingId;
      }

      id = R.id.wechatIcon;
      ImageView wechatIcon = ViewBindings.findChildViewById(rootView, id);
      if (wechatIcon == null) {
        break missingId;
      }

      id = R.id.wechatLabel;
      TextView wechatLabel = ViewBindings.findChildViewById(rootView, id);
      if (wechatLabel == null) {
        break missingId;
      }

      id = R.id.wechatPayRow;
      ConstraintLayout wechatPayRow = ViewBindings.findChildViewById(rootView, id);
      if (wechatPayRow == null) {
        break missingId;
      }

      id = R.id.wechatPaySelect;
      ImageView wechatPaySelect = ViewBindings.findChildViewById(rootView, id);
      if (wechatPaySelect == null) {
        break missingId;
      }

      // The cast runs only after every child lookup has succeeded, so a layout whose root is not a
      // ConstraintLayout fails here with a ClassCastException, not with the missing-ID error.
      return new ActivityRechargeBinding((ConstraintLayout) rootView, alipayDiscountBadge,
          alipayIcon, alipayLabel, alipayPayRow, alipayPaySelect, benefitsComparison, bottomBar,
          closeButton, disclaimerText, foodImage, footerLinks, payButton, payButtonArrow,
          payButtonText, payMethodRow, payMethodSpacing, planList, privacyLink, rechargeScroll,
          renewHintText, reviewRow, reviewTitle, reviewTitleLeft, reviewTitleRight, reviewTitleRow,
          userAgreementLink, wechatDiscountBadge, wechatIcon, wechatLabel, wechatPayRow,
          wechatPaySelect);
    }
    // Converts the numeric ID to its full resource name, for example "com.thin.app:id/planList"
    // when the plan list is missing, so the message is readable without looking up the integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound object and
    // need no null checks on the fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
