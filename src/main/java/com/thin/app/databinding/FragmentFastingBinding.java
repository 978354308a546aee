/*
 * Holds typed references to every view in the fragment_fasting layout, whose root is a
 * NestedScrollView. Callers get an instance either from an inflate overload, which creates the
 * hierarchy and forwards it to bind, or by calling bind directly on a root they already have. bind
 * fetches twenty-eight children by id in a set order and builds the object only if all exist;
 * otherwise it throws, naming the first absent id. All fields are final, so the binding never
 * changes after creation.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.fasting.FastingDialIconView;
import com.thin.app.fasting.FastingDialView;

public final class FragmentFastingBinding implements ViewBinding {
  /**
   * Root of the hierarchy and the value getRoot returns. bind fills it with the same cast that
   * yields fastingScroll, so the two fields name one object.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView actionButton;

  /**
   * Typed as the app's own dial view class. bind's lookup returns a generic type inferred from the
   * declared variable, so a view with this id of any other class fails with ClassCastException
   * when assigned.
   */
  @NonNull
  public final FastingDialView dial;

  @NonNull
  public final TextView dialDetail;

  @NonNull
  public final FastingDialIconView dialIcon;

  @NonNull
  public final TextView dialTitle;

  @NonNull
  public final TextView dialValue;

  @NonNull
  public final TextView endTime;

  @NonNull
  public final LinearLayout faqCard;

  @NonNull
  public final TextView faqToggle;

  @NonNull
  public final NestedScrollView fastingScroll;

  @NonNull
  public final TextView greeting;

  @NonNull
  public final ImageView historyButton;

  @NonNull
  public final TextView noticesError;

  @NonNull
  public final LinearLayout phaseCard;

  @NonNull
  public final TextView phaseDetail;

  @NonNull
  public final TextView phaseTitle;

  @NonNull
  public final TextView planButton;

  @NonNull
  public final LinearLayout planContent;

  @NonNull
  public final TextView planLoading;

  @NonNull
  public final LinearLayout questions;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final LinearLayout startTimeButton;

  @NonNull
  public final TextView statusTitle;

  @NonNull
  public final LinearLayout takeawayButton;

  @NonNull
  public final ImageView takeawayIcon;

  @NonNull
  public final TextView takeawayLabel;

  @NonNull
  public final TextView waterAmount;

  @NonNull
  public final ImageView waterArrow;

  @NonNull
  public final LinearLayout waterCard;

  /**
   * Only bind calls this, passing references it has already null-checked. The argument order must
   * match the field list exactly: many parameters share a type, so a swap would still compile.
   */
  private FragmentFastingBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView actionButton, @NonNull FastingDialView dial, @NonNull TextView dialDetail,
      @NonNull FastingDialIconView dialIcon, @NonNull TextView dialTitle,
      @NonNull TextView dialValue, @NonNull TextView endTime, @NonNull LinearLayout faqCard,
      @NonNull TextView faqToggle, @NonNull NestedScrollView fastingScroll,
      @NonNull TextView greeting, @NonNull ImageView historyButton,
      @NonNull TextView noticesError, @NonNull LinearLayout phaseCard,
      @NonNull TextView phaseDetail, @NonNull TextView phaseTitle, @NonNull TextView planButton,
      @NonNull LinearLayout planContent, @NonNull TextView planLoading,
      @NonNull LinearLayout questions, @NonNull TextView startTime,
      @NonNull LinearLayout startTimeButton, @NonNull TextView statusTitle,
      @NonNull LinearLayout takeawayButton, @NonNull ImageView takeawayIcon,
      @NonNull TextView takeawayLabel, @NonNull TextView waterAmount,
      @NonNull ImageView waterArrow, @NonNull LinearLayout waterCard) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.dial = dial;
    this.dialDetail = dialDetail;
    this.dialIcon = dialIcon;
    this.dialTitle = dialTitle;
    this.dialValue = dialValue;
    this.endTime = endTime;
    this.faqCard = faqCard;
    this.faqToggle = faqToggle;
    this.fastingScroll = fastingScroll;
    this.greeting = greeting;
    this.historyButton = historyButton;
    this.noticesError = noticesError;
    this.phaseCard = phaseCard;
    this.phaseDetail = phaseDetail;
    this.phaseTitle = phaseTitle;
    this.planButton = planButton;
    this.planContent = planContent;
    this.planLoading = planLoading;
    this.questions = questions;
    this.startTime = startTime;
    this.startTimeButton = startTimeButton;
    this.statusTitle = statusTitle;
    this.takeawayButton = takeawayButton;
    this.takeawayIcon = takeawayIcon;
    this.takeawayLabel = takeawayLabel;
    this.waterAmount = waterAmount;
    this.waterArrow = waterArrow;
    this.waterCard = waterCard;
  }

  /**
   * Returns the same instance passed to bind, typed as NestedScrollView so callers can use its
   * scroll methods without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attachment, so the inflated root carries no LayoutParams
   * from a container until someone adds it.
   */
  @NonNull
  public static FragmentFastingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFastingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root instead of the parent. A non-null
    // parent is still used to build the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_fasting, parent, false);
    // When requested, attaching happens here rather than inside inflate, so parent has to be
    // non-null in that case or this call throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view already inflated from this layout. It inflates nothing itself and does not
   * change the hierarchy; it only reads it.
   */
  @NonNull
  public static FragmentFastingBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id before searching, so when a break leaves this block, id points to
    // the view that was missing. Example: with actionButton through faqToggle found but greeting
    // absent, the break fires with id equal to R.id.greeting, and the message names greeting.
    missingId: {
      id = R.id.actionButton;
      TextView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.dial;
      FastingDialView dial = ViewBindings.findChildViewById(rootView, id);
      if (dial == null) {
        break missingId;
      }

      id = R.id.dialDetail;
      TextView dialDetail = ViewBindings.findChildViewById(rootView, id);
      if (dialDetail == null) {
        break missingId;
      }

      id = R.id.dialIcon;
      FastingDialIconView dialIcon = ViewBindings.findChildViewById(rootView, id);
      if (dialIcon == null) {
        break missingId;
      }

      id = R.id.dialTitle;
      TextView dialTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialTitle == null) {
        break missingId;
      }

      id = R.id.dialValue;
      TextView dialValue = ViewBindings.findChildViewById(rootView, id);
      if (dialValue == null) {
        break missingId;
      }

      id = R.id.endTime;
      TextView endTime = ViewBindings.findChildViewById(rootView, id);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.faqCard;
      LinearLayout faqCard = ViewBindings.findChildViewById(rootView, id);
      if (faqCard == null) {
        break missingId;
      }

      id = R.id.faqToggle;
      TextView faqToggle = ViewBindings.findChildViewById(rootView, id);
      if (faqToggle == null) {
        break missingId;
      }

      // Taken by cast rather than lookup because this id belongs to the root, which the child
      // search does not examine. A root of another class throws ClassCastException here, after the
      // nine lookups above have passed.
      NestedScrollView fastingScroll = (NestedScrollView) rootView;

      id = R.id.greeting;
      TextView greeting = ViewBindings.findChildViewById(rootView, id);
      if (greeting == null) {
        break missingId;
      }

      id = R.id.historyButton;
      ImageView historyButton = ViewBindings.findChildViewById(rootView, id);
      if (historyButton == null) {
        break missingId;
      }

      id = R.id.noticesError;
      TextView noticesError = ViewBindings.findChildViewById(rootView, id);
      if (noticesError == null) {
        break missingId;
      }

      id = R.id.phaseCard;
      LinearLayout phaseCard = ViewBindings.findChildViewById(rootView, id);
      if (phaseCard == null) {
        break missingId;
      }

      id = R.id.phaseDetail;
      TextView phaseDetail = ViewBindings.findChildViewById(rootView, id);
      if (phaseDetail == null) {
        break missingId;
      }

      id = R.id.phaseTitle;
      TextView phaseTitle = ViewBindings.findChildViewById(rootView, id);
      if (phaseTitle == null) {
        break missingId;
      }

      id = R.id.planButton;
      TextView planButton = ViewBindings.findChildViewById(rootView, id);
      if (planButton == null) {
        break missingId;
      }

      id = R.id.planContent;
      LinearLayout planContent = ViewBindings.findChildViewById(rootView, id);
      if (planContent == null) {
        break missingId;
      }

      id = R.id.planLoading;
      TextView planLoading = ViewBindings.findChildViewById(rootView, id);
      if (planLoading == null) {
        break missingId;
      }

      id = R.id.questions;
      LinearLayout questions = ViewBindings.findChildViewById(rootView, id);
      if (questions == null) {
        break missingId;
      }

      id = R.id.startTime;
      TextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.startTimeButton;
      LinearLayout startTimeButton = ViewBindings.findChildViewById(rootView, id);
      if (startTimeButton == null) {
        break missingId;
      }

      id = R.id.statusTitle;
      TextView statusTitle = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle == null) {
        break missingId;
      }

      id = R.id.takeawayButton;
      LinearLayout takeawayButton = ViewBindings.findChildViewById(rootView, id);
      if (takeawayButton == null) {
        break missingId;
      }

      id = R.id.takeawayIcon;
      ImageView takeawayIcon = ViewBindings.findChildViewById(rootView, id);
      if (takeawayIcon == null) {
        break missingId;
      }

      id = R.id.takeawayLabel;
      TextView takeawayLabel = ViewBindings.findChildViewById(rootView, id);
      if (takeawayLabel == null) {
        break missingId;
      }

      id = R.id.waterAmount;
      TextView waterAmount = ViewBindings.findChildViewById(rootView, id);
      if (waterAmount == null) {
        break missingId;
      }

      id = R.id.waterArrow;
      ImageView waterArrow = ViewBindings.findChildViewById(rootView, id);
      if (waterArrow == null) {
        break missingId;
      }

      id = R.id.waterCard;
      LinearLayout waterCard = ViewBindings.findChildViewById(rootView, id);
      if (waterCard == null) {
        break missingId;
      }

      // Reached only after all twenty-eight lookups return non-null views and the cast succeeds,
      // so every argument is non-null.
      return new FragmentFastingBinding((NestedScrollView) rootView, actionButton, dial, dialDetail,
          dialIcon, dialTitle, dialValue, endTime, faqCard, faqToggle, fastingScroll, greeting,
          historyButton, noticesError, phaseCard, phaseDetail, phaseTitle, planButton, planContent,
          planLoading, questions, startTime, startTimeButton, statusTitle, takeawayButton,
          takeawayIcon, takeawayLabel, waterAmount, waterArrow, waterCard);
    }
    // getResourceName turns the integer id into a readable package:type/entry name for the
    // message. An id unknown to these resources would make this call throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is an unchecked NullPointerException, so callers are not forced to catch it. A
    // missing view surfaces at bind time rather than at its first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
