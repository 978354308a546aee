/*
 * Builds a typed holder for every view of the food-recognition screen by looking each one up under
 * a root FrameLayout. Either inflate overload creates the layout and then passes its root to bind.
 * bind fetches each required view by id in a fixed order and calls the private constructor only
 * when all of them are found. If any is absent, it throws and names the first missing id. The
 * vipActions area is wrapped in its own ViewFoodVipActionsBinding rather than kept as a raw view,
 * and every field is final once construction finishes.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.guide.GuideCalorieView;
import com.thin.app.guide.GuideRecognizeRingView;

/**
 * Implements the androidx ViewBinding contract, narrowing getRoot to FrameLayout. The layout's
 * root element therefore has to be a FrameLayout, because bind casts the root to that type before
 * constructing the holder.
 */
public final class ActivityFoodRecognizeBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot. It is the same view object that was passed to
     * bind, not a copy or a lookup result.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout adviceCard;

    @NonNull
    public final TextView adviceContent;

    @NonNull
    public final TextView adviceTitle;

    @NonNull
    public final TextView afterRemainingLabel;

    @NonNull
    public final TextView afterRemainingValue;

    @NonNull
    public final ImageView cancelButton;

    @NonNull
    public final TextView carbsText;

    @NonNull
    public final ImageView confirmButton;

    @NonNull
    public final TextView currentRemainingLabel;

    @NonNull
    public final TextView currentRemainingValue;

    @NonNull
    public final TextView fatText;

    @NonNull
    public final ImageView mealTypeArrow;

    @NonNull
    public final TextView mealTypeLabel;

    @NonNull
    public final ConstraintLayout mealTypeTile;

    @NonNull
    public final TextView mealTypeValue;

    @NonNull
    public final ImageView noteButton;

    @NonNull
    public final LinearLayout nutritionContainer;

    @NonNull
    public final TextView proteinText;

    /**
     * Declared as a plain View, so bind places no subclass requirement on this id. Any view type
     * in the layout will satisfy the lookup.
     */
    @NonNull
    public final View recognizingBackdrop;

    @NonNull
    public final FrameLayout recognizingContainer;

    @NonNull
    public final FrameLayout recognizingFoodContainer;

    @NonNull
    public final ImageView recognizingFoodImage;

    /**
     * Typed as the app's own GuideRecognizeRingView. The layout element carrying this id must be
     * that class or a subclass, or the assignment in bind fails with a cast error.
     */
    @NonNull
    public final GuideRecognizeRingView recognizingRing;

    @NonNull
    public final ImageView recognizingStar;

    @NonNull
    public final LinearLayout recognizingTip;

    @NonNull
    public final ImageView recognizingTopBg;

    @NonNull
    public final ImageView recordTimeArrow;

    @NonNull
    public final TextView recordTimeLabel;

    @NonNull
    public final ConstraintLayout recordTimeTile;

    @NonNull
    public final TextView recordTimeValue;

    @NonNull
    public final ConstraintLayout remainingCard;

    @NonNull
    public final View remainingDivider;

    @NonNull
    public final ConstraintLayout resultBottomBar;

    /**
     * Another app-specific view type. Like recognizingRing, its element class in the layout has to
     * match exactly, or be a subclass, for bind to succeed.
     */
    @NonNull
    public final GuideCalorieView resultCalorieView;

    @NonNull
    public final ConstraintLayout resultContainer;

    @NonNull
    public final FrameLayout resultFoodFrame;

    @NonNull
    public final ImageView resultFoodImage;

    @NonNull
    public final TextView resultFoodName;

    @NonNull
    public final ConstraintLayout resultNameRow;

    @NonNull
    public final ImageView resultPercentEdit;

    @NonNull
    public final TextView resultPercentText;

    @NonNull
    public final NestedScrollView resultScroll;

    @NonNull
    public final TextView tipContent;

    @NonNull
    public final TextView tipTitle;

    /**
     * A nested binding, not a View. It is built by passing the view found under the vipActions id
     * to ViewFoodVipActionsBinding.bind, and its own getRoot gives access to that view.
     */
    @NonNull
    public final ViewFoodVipActionsBinding vipActions;

    /**
     * Private, so every instance comes from bind, which only reaches this call after all lookups
     * returned non-null. The arguments are positional and many share the TextView type, so
     * swapping two at the call site would compile but wire the wrong views. Keep this order in
     * step with the call in bind.
     */
    private ActivityFoodRecognizeBinding(@NonNull FrameLayout rootView,
            @NonNull LinearLayout adviceCard, @NonNull TextView adviceContent,
            @NonNull TextView adviceTitle, @NonNull TextView afterRemainingLabel,
            @NonNull TextView afterRemainingValue, @NonNull ImageView cancelButton,
            @NonNull TextView carbsText, @NonNull ImageView confirmButton,
            @NonNull TextView currentRemainingLabel, @NonNull TextView currentRemainingValue,
            @NonNull TextView fatText, @NonNull ImageView mealTypeArrow,
            @NonNull TextView mealTypeLabel, @NonNull ConstraintLayout mealTypeTile,
            @NonNull TextView mealTypeValue, @NonNull ImageView noteButton,
            @NonNull LinearLayout nutritionContainer, @NonNull TextView proteinText,
            @NonNull View recognizingBackdrop, @NonNull FrameLayout recognizingContainer,
            @NonNull FrameLayout recognizingFoodContainer, @NonNull ImageView recognizingFoodImage,
            @NonNull GuideRecognizeRingView recognizingRing, @NonNull ImageView recognizingStar,
            @NonNull LinearLayout recognizingTip, @NonNull ImageView recognizingTopBg,
            @NonNull ImageView recordTimeArrow, @NonNull TextView recordTimeLabel,
            @NonNull ConstraintLayout recordTimeTile, @NonNull TextView recordTimeValue,
            @NonNull ConstraintLayout remainingCard, @NonNull View remainingDivider,
            @NonNull ConstraintLayout resultBottomBar, @NonNull GuideCalorieView resultCalorieView,
            @NonNull ConstraintLayout resultContainer, @NonNull FrameLayout resultFoodFrame,
            @NonNull ImageView resultFoodImage, @NonNull TextView resultFoodName,
            @NonNull ConstraintLayout resultNameRow, @NonNull ImageView resultPercentEdit,
            @NonNull TextView resultPercentText, @NonNull NestedScrollView resultScroll,
            @NonNull TextView tipContent, @NonNull TextView tipTitle,
            @NonNull ViewFoodVipActionsBinding vipActions) {
        // Plain field stores with no checks. Non-null is guaranteed by bind's lookups, not by this
        // constructor.
        this.rootView = rootView;
        this.adviceCard = adviceCard;
        this.adviceContent = adviceContent;
        this.adviceTitle = adviceTitle;
        this.afterRemainingLabel = afterRemainingLabel;
        this.afterRemainingValue = afterRemainingValue;
        this.cancelButton = cancelButton;
        this.carbsText = carbsText;
        this.confirmButton = confirmButton;
        this.currentRemainingLabel = currentRemainingLabel;
        this.currentRemainingValue = currentRemainingValue;
        this.fatText = fatText;
        this.mealTypeArrow = mealTypeArrow;
        this.mealTypeLabel = mealTypeLabel;
        this.mealTypeTile = mealTypeTile;
        this.mealTypeValue = mealTypeValue;
        this.noteButton = noteButton;
        this.nutritionContainer = nutritionContainer;
        this.proteinText = proteinText;
        this.recognizingBackdrop = recognizingBackdrop;
        this.recognizingContainer = recognizingContainer;
        this.recognizingFoodContainer = recognizingFoodContainer;
        this.recognizingFoodImage = recognizingFoodImage;
        this.recognizingRing = recognizingRing;
        this.recognizingStar = recognizingStar;
        this.recognizingTip = recognizingTip;
        this.recognizingTopBg = recognizingTopBg;
        this.recordTimeArrow = recordTimeArrow;
        this.recordTimeLabel = recordTimeLabel;
        this.recordTimeTile = recordTimeTile;
        this.recordTimeValue = recordTimeValue;
        this.remainingCard = remainingCard;
        this.remainingDivider = remainingDivider;
        this.resultBottomBar = resultBottomBar;
        this.resultCalorieView = resultCalorieView;
        this.resultContainer = resultContainer;
        this.resultFoodFrame = resultFoodFrame;
        this.resultFoodImage = resultFoodImage;
        this.resultFoodName = resultFoodName;
        this.resultNameRow = resultNameRow;
        this.resultPercentEdit = resultPercentEdit;
        this.resultPercentText = resultPercentText;
        this.resultScroll = resultScroll;
        this.tipContent = tipContent;
        this.tipTitle = tipTitle;
        // Stores the sub-binding produced in bind, so callers reach the included views through
        // vipActions rather than searching again.
        this.vipActions = vipActions;
    }

    /**
     * Satisfies ViewBinding.getRoot with a covariant FrameLayout return, so callers need no cast
     * to use FrameLayout methods.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Returns the root passed to bind. For the inflate paths, that is the freshly inflated top
        // view of the layout.
        return rootView;
    }

    /**
     * Convenience for activities that call setContentView themselves. It inflates with no parent
     * and no attachment.
     */
    @NonNull
    public static ActivityFoodRecognizeBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, LayoutInflater has no parent to build LayoutParams from, so the root
        // element's layout_* attributes are not applied until the view is added somewhere.
        return inflate(inflater, null, false);
    }

    /**
     * Always asks the inflater not to attach, then attaches by hand. LayoutInflater.inflate with
     * attach set to true returns the parent rather than the inflated root, and bind needs the root
     * itself. When parent is non-null it still supplies LayoutParams for the root.
     */
    @NonNull
    public static ActivityFoodRecognizeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The false here is fixed regardless of attachToParent, for the reason given above.
        View root = inflater.inflate(R.layout.activity_food_recognize, parent, false);
        // When attachToParent is true, parent is dereferenced directly, so the caller must supply
        // a non-null parent in that case.
        if (attachToParent) {
            // addView runs before bind, so the views are already in the parent's hierarchy when
            // their references are collected.
            parent.addView(root);
        }
        // Hands the inflated root, not the parent, to bind, which does all the lookups and the
        // FrameLayout cast.
        return bind(root);
    }

    /**
     * Entry point for a layout that was already inflated elsewhere. rootView must contain every
     * required id beneath it and must itself be a FrameLayout. A missing id gives a
     * NullPointerException, while a root of any other type gives a ClassCastException once the
     * lookups are done.
     */
    @NonNull
    public static ActivityFoodRecognizeBinding bind(@NonNull View rootView) {
        // Each lookup keeps its id so that a missing view can be reported by name.
        int id;
        // Labelled block used as a forward jump. Any break skips the return and lands on the throw
        // below, with id still holding the lookup that failed. Lookups run in the order written
        // here, so only the first absent id is reported. For example, if adviceCard is found but
        // adviceContent is not, id equals R.id.adviceContent at the break, and that resource's
        // name appears in the message.
        missingId: {
            id = R.id.adviceCard;
            // findChildViewById is generic, and the cast to LinearLayout happens at this
            // assignment. A view that exists under this id but has a different class throws
            // ClassCastException here. It does not take the missing-id path.
            LinearLayout adviceCard = ViewBindings.findChildViewById(rootView, id);
            if (adviceCard == null) {
                break missingId;
            }

            id = R.id.adviceContent;
            TextView adviceContent = ViewBindings.findChildViewById(rootView, id);
            if (adviceContent == null) {
                break missingId;
            }

            id = R.id.adviceTitle;
            TextView adviceTitle = ViewBindings.findChildViewById(rootView, id);
            if (adviceTitle == null) {
                break missingId;
            }

            id = R.id.afterRemainingLabel;
            TextView afterRemainingLabel = ViewBindings.findChildViewById(rootView, id);
            if (afterRemainingLabel == null) {
                break missingId;
            }

            id = R.id.afterRemainingValue;
            TextView afterRemainingValue = ViewBindings.findChildViewById(rootView, id);
            if (afterRemainingValue == null) {
                break missingId;
            }

            id = R.id.cancelButton;
            ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.carbsText;
            TextView carbsText = ViewBindings.findChildViewById(rootView, id);
            if (carbsText == null) {
                break missingId;
            }

            id = R.id.confirmButton;
            ImageView confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.currentRemainingLabel;
            TextView currentRemainingLabel = ViewBindings.findChildViewById(rootView, id);
            if (currentRemainingLabel == null) {
                break missingId;
            }

            id = R.id.currentRemainingValue;
            TextView currentRemainingValue = ViewBindings.findChildViewById(rootView, id);
            if (currentRemainingValue == null) {
                break missingId;
            }

            id = R.id.fatText;
            TextView fatText = ViewBindings.findChildViewById(rootView, id);
            if (fatText == null) {
                break missingId;
            }

            id = R.id.mealTypeArrow;
            ImageView mealTypeArrow = ViewBindings.findChildViewById(rootView, id);
            if (mealTypeArrow == null) {
                break missingId;
            }

            id = R.id.mealTypeLabel;
            TextView mealTypeLabel = ViewBindings.findChildViewById(rootView, id);
            if (mealTypeLabel == null) {
                break missingId;
            }

            id = R.id.mealTypeTile;
            ConstraintLayout mealTypeTile = ViewBindings.findChildViewById(rootView, id);
            if (mealTypeTile == null) {
                break missingId;
            }

            id = R.id.mealTypeValue;
            TextView mealTypeValue = ViewBindings.findChildViewById(rootView, id);
            if (mealTypeValue == null) {
                break missingId;
            }

            id = R.id.noteButton;
            ImageView noteButton = ViewBindings.findChildViewById(rootView, id);
            if (noteButton == null) {
                break missingId;
            }

            id = R.id.nutritionContainer;
            LinearLayout nutritionContainer = ViewBindings.findChildViewById(rootView, id);
            if (nutritionContainer == null) {
                break missingId;
            }

            id = R.id.proteinText;
            TextView proteinText = ViewBindings.findChildViewById(rootView, id);
            if (proteinText == null) {
                break missingId;
            }

            id = R.id.recognizingBackdrop;
            // Assigned to View, so unlike the typed lookups above this one cannot fail on class.
            // Only absence sends it to the throw.
            View recognizingBackdrop = ViewBindings.findChildViewById(rootView, id);
            if (recognizingBackdrop == null) {
                break missingId;
            }

            id = R.id.recognizingContainer;
            FrameLayout recognizingContainer = ViewBindings.findChildViewById(rootView, id);
            if (recognizingContainer == null) {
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
            // The cast to GuideRecognizeRingView is applied here. A layout element of another
            // class under recognizingRing fails at this line, before the null check runs.
            GuideRecognizeRingView recognizingRing = ViewBindings.findChildViewById(rootView, id);
            if (recognizingRing == null) {
                break missingId;
            }

            id = R.id.recognizingStar;
            ImageView recognizingStar = ViewBindings.findChildViewById(rootView, id);
            if (recognizingStar == null) {
                break missingId;
            }

            id = R.id.recognizingTip;
            LinearLayout recognizingTip = ViewBindings.findChildViewById(rootView, id);
            if (recognizingTip == null) {
                break missingId;
            }

            id = R.id.recognizingTopBg;
            ImageView recognizingTopBg = ViewBindings.findChildViewById(rootView, id);
            if (recognizingTopBg == null) {
                break missingId;
            }

            id = R.id.recordTimeArrow;
            ImageView recordTimeArrow = ViewBindings.findChildViewById(rootView, id);
            if (recordTimeArrow == null) {
                break missingId;
            }

            id = R.id.recordTimeLabel;
            TextView recordTimeLabel = ViewBindings.findChildViewById(rootView, id);
            if (recordTimeLabel == null) {
                break missingId;
            }

            id = R.id.recordTimeTile;
            ConstraintLayout recordTimeTile = ViewBindings.findChildViewById(rootView, id);
            if (recordTimeTile == null) {
                break missingId;
            }

            id = R.id.recordTimeValue;
            TextView recordTimeValue = ViewBindings.findChildViewById(rootView, id);
            if (recordTimeValue == null) {
                break missingId;
            }

            id = R.id.remainingCard;
            ConstraintLayout remainingCard = ViewBindings.findChildViewById(rootView, id);
            if (remainingCard == null) {
                break missingId;
            }

            id = R.id.remainingDivider;
            View remainingDivider = ViewBindings.findChildViewById(rootView, id);
            if (remainingDivider == null) {
                break missingId;
            }

            id = R.id.resultBottomBar;
            ConstraintLayout resultBottomBar = ViewBindings.findChildViewById(rootView, id);
            if (resultBottomBar == null) {
                break missingId;
            }

            id = R.id.resultCalorieView;
            // Same pattern for GuideCalorieView. The class check comes from the assignment and the
            // null check only catches a missing id.
            GuideCalorieView resultCalorieView = ViewBindings.findChildViewById(rootView, id);
            if (resultCalorieView == null) {
                break missingId;
            }

            id = R.id.resultContainer;
            ConstraintLayout resultContainer = ViewBindings.findChildViewById(rootView, id);
            if (resultContainer == null) {
                break missingId;
            }

            id = R.id.resultFoodFrame;
            FrameLayout resultFoodFrame = ViewBindings.findChildViewById(rootView, id);
            if (resultFoodFrame == null) {
                break missingId;
            }

            id = R.id.resultFoodImage;
            ImageView resultFoodImage = ViewBindings.findChildViewById(rootView, id);
            if (resultFoodImage == null) {
                break missingId;
            }

            id = R.id.resultFoodName;
            TextView resultFoodName = ViewBindings.findChildViewById(rootView, id);
            if (resultFoodName == null) {
                break missingId;
            }

            id = R.id.resultNameRow;
            ConstraintLayout resultNameRow = ViewBindings.findChildViewById(rootView, id);
            if (resultNameRow == null) {
                break missingId;
            }

            id = R.id.resultPercentEdit;
            ImageView resultPercentEdit = ViewBindings.findChildViewById(rootView, id);
            if (resultPercentEdit == null) {
                break missingId;
            }

            id = R.id.resultPercentText;
            TextView resultPercentText = ViewBindings.findChildViewById(rootView, id);
            if (resultPercentText == null) {
                break missingId;
            }

            id = R.id.resultScroll;
            // NestedScrollView is the androidx type imported above. A framework ScrollView under
            // this id would not satisfy the cast.
            NestedScrollView resultScroll = ViewBindings.findChildViewById(rootView, id);
            if (resultScroll == null) {
                break missingId;
            }

            id = R.id.tipContent;
            TextView tipContent = ViewBindings.findChildViewById(rootView, id);
            if (tipContent == null) {
                break missingId;
            }

            id = R.id.tipTitle;
            TextView tipTitle = ViewBindings.findChildViewById(rootView, id);
            if (tipTitle == null) {
                break missingId;
            }

            // Last lookup in the chain. If everything before it succeeded, a missing vipActions
            // view is still reported by name through the same break.
            id = R.id.vipActions;
            // Fetched as a plain View because it is only used as the root handed to the nested
            // binding. This block does not check the views inside the included layout; that is
            // left to ViewFoodVipActionsBinding.bind.
            View vipActions = ViewBindings.findChildViewById(rootView, id);
            if (vipActions == null) {
                break missingId;
            }
            // Runs only after vipActions is known to be non-null, so the nested binder always
            // receives a real view.
            ViewFoodVipActionsBinding binding_vipActions = ViewFoodVipActionsBinding.bind(vipActions);

            // The FrameLayout cast on rootView is applied only here, after every lookup has
            // passed. A wrong root type therefore surfaces only when the whole layout is otherwise
            // complete. Argument order mirrors the constructor exactly.
            return new ActivityFoodRecognizeBinding((FrameLayout) rootView, adviceCard,
                    adviceContent, adviceTitle, afterRemainingLabel, afterRemainingValue,
                    cancelButton, carbsText, confirmButton, currentRemainingLabel,
                    currentRemainingValue, fatText, mealTypeArrow, mealTypeLabel, mealTypeTile,
                    mealTypeValue, noteButton, nutritionContainer, proteinText, recognizingBackdrop,
                    recognizingContainer, recognizingFoodContainer, recognizingFoodImage,
                    recognizingRing, recognizingStar, recognizingTip, recognizingTopBg,
                    recordTimeArrow, recordTimeLabel, recordTimeTile, recordTimeValue, remainingCard,
                    remainingDivider, resultBottomBar, resultCalorieView, resultContainer,
                    resultFoodFrame, resultFoodImage, resultFoodName, resultNameRow,
                    resultPercentEdit, resultPercentText, resultScroll, tipContent, tipTitle,
                    binding_vipActions);
        }
        // Reached only through a break, so id is the first required id that was not found.
        // getResourceName turns the integer into its package:type/entry form for a readable
        // message. It throws Resources.NotFoundException if the integer is not a known resource
        // id.
        String missingId = rootView.getResources().getResourceName(id);
        // Reports absence as a NullPointerException with the resource name appended. Callers that
        // catch exceptions from bind or inflate see this type for a missing view, and
        // ClassCastException for a view of the wrong class.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
