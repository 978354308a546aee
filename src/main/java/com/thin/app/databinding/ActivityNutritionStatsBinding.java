/*
 * Holds typed references to every view in the activity_nutrition_stats layout so callers can reach
 * them without repeated lookups. Callers get an instance from inflate, which builds the view tree
 * and passes its root to bind, or from bind directly on a tree they already have. bind finds each
 * required child by ID and only then calls the private constructor, so every public field is
 * non-null once an instance exists. The root must be a ConstraintLayout, and getRoot returns that
 * same object. An instance holds no other state and does nothing beyond storing references.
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
import com.thin.app.nutrition.NutritionMacroDonutView;

/**
 * All fields are final and set once in the constructor, so a binding always points at the tree it
 * was bound to; inflating again yields a new binding rather than updating this one.
 */
public final class ActivityNutritionStatsBinding implements ViewBinding {
    /**
     * This is the very view bind received, cast to ConstraintLayout, and it is exposed only
     * through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ImageView calendarButton;

    @NonNull
    public final ConstraintLayout dateBar;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final LinearLayout detailCard;

    @NonNull
    public final LinearLayout detailList;

    @NonNull
    public final TextView detailTargetHeader;

    @NonNull
    public final LinearLayout macroCard;

    /**
     * The declared type is the app's own view class, so the layout must use that class under this
     * ID; a view of another class under the ID fails with ClassCastException in bind rather than
     * being treated as missing.
     */
    @NonNull
    public final NutritionMacroDonutView macroDonut;

    @NonNull
    public final LinearLayout macroLegend;

    @NonNull
    public final LinearLayout micronutrientCard;

    @NonNull
    public final LinearLayout micronutrientList;

    @NonNull
    public final ImageView nextDateButton;

    @NonNull
    public final ImageView prevDateButton;

    @NonNull
    public final NestedScrollView statsScroll;

    @NonNull
    public final LinearLayout tabBar;

    @NonNull
    public final TextView tabDay;

    @NonNull
    public final TextView tabMonth;

    @NonNull
    public final TextView tabWeek;

    @NonNull
    public final TextView tabYear;

    @NonNull
    public final TextView titleText;

    private ActivityNutritionStatsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton,
            @NonNull ImageView calendarButton, @NonNull ConstraintLayout dateBar, @NonNull TextView dateText,
            @NonNull LinearLayout detailCard, @NonNull LinearLayout detailList, @NonNull TextView detailTargetHeader,
            @NonNull LinearLayout macroCard, @NonNull NutritionMacroDonutView macroDonut,
            @NonNull LinearLayout macroLegend, @NonNull LinearLayout micronutrientCard,
            @NonNull LinearLayout micronutrientList, @NonNull ImageView nextDateButton, @NonNull ImageView prevDateButton,
            @NonNull NestedScrollView statsScroll, @NonNull LinearLayout tabBar, @NonNull TextView tabDay,
            @NonNull TextView tabMonth, @NonNull TextView tabWeek, @NonNull TextView tabYear,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.calendarButton = calendarButton;
        this.dateBar = dateBar;
        this.dateText = dateText;
        this.detailCard = detailCard;
        this.detailList = detailList;
        this.detailTargetHeader = detailTargetHeader;
        this.macroCard = macroCard;
        this.macroDonut = macroDonut;
        this.macroLegend = macroLegend;
        this.micronutrientCard = micronutrientCard;
        this.micronutrientList = micronutrientList;
        this.nextDateButton = nextDateButton;
        this.prevDateButton = prevDateButton;
        this.statsScroll = statsScroll;
        this.tabBar = tabBar;
        this.tabDay = tabDay;
        this.tabMonth = tabMonth;
        this.tabWeek = tabWeek;
        this.tabYear = tabYear;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * This form has no parent, so the root gets no layout params from a parent and stays detached
     * until the caller attaches it.
     */
    @NonNull
    public static ActivityNutritionStatsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated with attachToRoot false even when attachToParent is true, so the
     * parent only supplies layout params and inflate returns the layout's own top view, which bind
     * needs; inflating straight into the parent would return the parent instead. With
     * attachToParent true the parent must be non-null, because addView is called on it.
     */
    @NonNull
    public static ActivityNutritionStatsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_nutrition_stats, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // If a required view is missing, bind throws here, and by then the root has already been
        // added to the parent when attachToParent was true.
        return bind(root);
    }

    /**
     * Each required child is looked up in a fixed order, and the ID being sought is stored in id
     * before each lookup, so a null result leaves id naming that view. The first missing view in
     * this order is the one reported: with both detailCard and tabDay absent, the message names
     * detailCard. A view added to the layout needs a lookup here and a constructor argument in the
     * matching position.
     */
    @NonNull
    public static ActivityNutritionStatsBinding bind(@NonNull View rootView) {
        int id;
        // Success returns from inside the labeled block and any null breaks out of it, so the code
        // after the block runs only on failure.
        missingId: {
            id = R.id.backButton;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.calendarButton;
            ImageView calendarButton = ViewBindings.findChildViewById(rootView, id);
            if (calendarButton == null) {
                break missingId;
            }

            id = R.id.dateBar;
            ConstraintLayout dateBar = ViewBindings.findChildViewById(rootView, id);
            if (dateBar == null) {
                break missingId;
            }

            id = R.id.dateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.detailCard;
            LinearLayout detailCard = ViewBindings.findChildViewById(rootView, id);
            if (detailCard == null) {
                break missingId;
            }

            id = R.id.detailList;
            LinearLayout detailList = ViewBindings.findChildViewById(rootView, id);
            if (detailList == null) {
                break missingId;
            }

            id = R.id.detailTargetHeader;
            TextView detailTargetHeader = ViewBindings.findChildViewById(rootView, id);
            if (detailTargetHeader == null) {
                break missingId;
            }

            id = R.id.macroCard;
            LinearLayout macroCard = ViewBindings.findChildViewById(rootView, id);
            if (macroCard == null) {
                break missingId;
            }

            id = R.id.macroDonut;
            NutritionMacroDonutView macroDonut = ViewBindings.findChildViewById(rootView, id);
            if (macroDonut == null) {
                break missingId;
            }

            id = R.id.macroLegend;
            LinearLayout macroLegend = ViewBindings.findChildViewById(rootView, id);
            if (macroLegend == null) {
                break missingId;
            }

            id = R.id.micronutrientCard;
            LinearLayout micronutrientCard = ViewBindings.findChildViewById(rootView, id);
            if (micronutrientCard == null) {
                break missingId;
            }

            id = R.id.micronutrientList;
            LinearLayout micronutrientList = ViewBindings.findChildViewById(rootView, id);
            if (micronutrientList == null) {
                break missingId;
            }

            id = R.id.nextDateButton;
            ImageView nextDateButton = ViewBindings.findChildViewById(rootView, id);
            if (nextDateButton == null) {
                break missingId;
            }

            id = R.id.prevDateButton;
            ImageView prevDateButton = ViewBindings.findChildViewById(rootView, id);
            if (prevDateButton == null) {
                break missingId;
            }

            id = R.id.statsScroll;
            NestedScrollView statsScroll = ViewBindings.findChildViewById(rootView, id);
            if (statsScroll == null) {
                break missingId;
            }

            id = R.id.tabBar;
            LinearLayout tabBar = ViewBindings.findChildViewById(rootView, id);
            if (tabBar == null) {
                break missingId;
            }

            id = R.id.tabDay;
            TextView tabDay = ViewBindings.findChildViewById(rootView, id);
            if (tabDay == null) {
                break missingId;
            }

            id = R.id.tabMonth;
            TextView tabMonth = ViewBindings.findChildViewById(rootView, id);
            if (tabMonth == null) {
                break missingId;
            }

            id = R.id.tabWeek;
            TextView tabWeek = ViewBindings.findChildViewById(rootView, id);
            if (tabWeek == null) {
                break missingId;
            }

            id = R.id.tabYear;
            TextView tabYear = ViewBindings.findChildViewById(rootView, id);
            if (tabYear == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The cast assumes the layout's top element is a ConstraintLayout; any other root ends
            // in ClassCastException instead of the missing-view message.
            return new ActivityNutritionStatsBinding((ConstraintLayout) rootView, backButton, calendarButton,
                    dateBar, dateText, detailCard, detailList, detailTargetHeader, macroCard, macroDonut, macroLegend,
                    micronutrientCard, micronutrientList, nextDateButton, prevDateButton, statsScroll, tabBar,
                    tabDay, tabMonth, tabWeek, tabYear, titleText);
        }
        // getResourceName turns the numeric ID into its package:type/entry name so the error names
        // the view; it runs only on the failure path.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here, rather than leaving a field null, makes a layout that lacks a view fail
        // at bind time instead of at first use.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
