/*
 * Binds the activity_calorie_stats layout to a ConstraintLayout root and 28 typed, non-null child
 * references, including two custom chart views from the calorie package and a RoundedProgressView.
 * Either inflate overload builds the tree and hands its root to bind, which looks the children up
 * one by one and only then calls the private constructor, so a returned binding is always
 * complete. If any id is absent, binding stops at the first one in lookup order and throws a
 * NullPointerException naming it; no binding is returned partly filled.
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
import com.thin.app.calorie.CalorieMealDonutView;
import com.thin.app.calorie.CalorieTrendChartView;
import com.thin.app.core.ui.RoundedProgressView;

/**
 * 热量统计界面 ActivityCalorieStatsBinding 类型。
 */
public final class ActivityCalorieStatsBinding implements ViewBinding {
    /**
     * Holds the root cast to ConstraintLayout in bind, so getRoot can return that concrete type.
     * It is a different view from dateBar, which is also a ConstraintLayout but one found beneath
     * the root.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView averageLabel;

    @NonNull
    public final TextView averageValue;

    @NonNull
    public final ImageView backButton;

    /**
     * calendarButton, prevDateButton and nextDateButton are plain ImageViews; this binding only
     * supplies the references and attaches no click handling to them.
     */
    @NonNull
    public final ImageView calendarButton;

    @NonNull
    public final TextView completionValue;

    /**
     * dateBar is a second ConstraintLayout, separate from the root; bind finds it by its own id,
     * and every other lookup still starts from the root rather than from dateBar.
     */
    @NonNull
    public final ConstraintLayout dateBar;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final LinearLayout mealCard;

    /**
     * mealDonut, trendChart and summaryProgress are app-defined view classes; the layout must
     * declare those classes, or subclasses, under these ids, since bind assigns each lookup result
     * to these types and any other class fails there with ClassCastException.
     */
    @NonNull
    public final CalorieMealDonutView mealDonut;

    @NonNull
    public final LinearLayout mealLegend;

    @NonNull
    public final ImageView nextDateButton;

    @NonNull
    public final LinearLayout nutritionCard;

    /**
     * nutritionList and mealLegend are LinearLayouts held as containers; the binding only finds
     * them and adds no children to them.
     */
    @NonNull
    public final LinearLayout nutritionList;

    @NonNull
    public final ImageView prevDateButton;

    @NonNull
    public final TextView sourceText;

    @NonNull
    public final NestedScrollView statsScroll;

    @NonNull
    public final LinearLayout summaryCard;

    /**
     * Typed as RoundedProgressView from com.thin.app.core.ui rather than a platform progress
     * class, so only that class's own API is available through this field.
     */
    @NonNull
    public final RoundedProgressView summaryProgress;

    @NonNull
    public final LinearLayout tabBar;

    /**
     * The four tab TextViews are separate required fields; leaving one tab out of the layout makes
     * every bind call throw, rather than leaving that field empty.
     */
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

    @NonNull
    public final TextView totalValue;

    @NonNull
    public final LinearLayout trendCard;

    @NonNull
    public final CalorieTrendChartView trendChart;

    @NonNull
    public final TextView trendTarget;

    /**
     * Twelve parameters are TextViews, seven LinearLayouts and four ImageViews, so a swapped pair
     * in the call from bind still compiles and binds the wrong view; that call must keep the order
     * of this list, which is the alphabetical order of the ids.
     */
    private ActivityCalorieStatsBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView averageLabel, @NonNull TextView averageValue,
            @NonNull ImageView backButton, @NonNull ImageView calendarButton,
            @NonNull TextView completionValue, @NonNull ConstraintLayout dateBar,
            @NonNull TextView dateText, @NonNull LinearLayout mealCard,
            @NonNull CalorieMealDonutView mealDonut, @NonNull LinearLayout mealLegend,
            @NonNull ImageView nextDateButton, @NonNull LinearLayout nutritionCard,
            @NonNull LinearLayout nutritionList, @NonNull ImageView prevDateButton,
            @NonNull TextView sourceText, @NonNull NestedScrollView statsScroll,
            @NonNull LinearLayout summaryCard, @NonNull RoundedProgressView summaryProgress,
            @NonNull LinearLayout tabBar, @NonNull TextView tabDay, @NonNull TextView tabMonth,
            @NonNull TextView tabWeek, @NonNull TextView tabYear, @NonNull TextView titleText,
            @NonNull TextView totalValue, @NonNull LinearLayout trendCard,
            @NonNull CalorieTrendChartView trendChart, @NonNull TextView trendTarget) {
        // Each field is assigned once here and is final, so a binding always refers to the views
        // found by the bind call that built it; another tree needs another bind call.
        this.rootView = rootView;
        this.averageLabel = averageLabel;
        this.averageValue = averageValue;
        this.backButton = backButton;
        this.calendarButton = calendarButton;
        this.completionValue = completionValue;
        this.dateBar = dateBar;
        this.dateText = dateText;
        this.mealCard = mealCard;
        this.mealDonut = mealDonut;
        this.mealLegend = mealLegend;
        this.nextDateButton = nextDateButton;
        this.nutritionCard = nutritionCard;
        this.nutritionList = nutritionList;
        this.prevDateButton = prevDateButton;
        this.sourceText = sourceText;
        this.statsScroll = statsScroll;
        this.summaryCard = summaryCard;
        this.summaryProgress = summaryProgress;
        this.tabBar = tabBar;
        this.tabDay = tabDay;
        this.tabMonth = tabMonth;
        this.tabWeek = tabWeek;
        this.tabYear = tabYear;
        this.titleText = titleText;
        this.totalValue = totalValue;
        this.trendCard = trendCard;
        this.trendChart = trendChart;
        this.trendTarget = trendTarget;
    }

    /**
     * Overrides ViewBinding.getRoot with the narrower ConstraintLayout return type, so callers can
     * use ConstraintLayout methods without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflate(inflater, null, false): with no parent, the root element's layout_
     * attributes are not turned into LayoutParams, and nothing is attached.
     */
    @NonNull
    public static ActivityCalorieStatsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCalorieStatsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The third argument is fixed at false so that LayoutInflater returns the inflated root
        // itself rather than the parent; a non-null parent still lets it build LayoutParams from
        // the root's layout_ attributes.
        View root = inflater.inflate(R.layout.activity_calorie_stats, parent, false);
        // When attaching, parent must be non-null or addView throws NullPointerException; the root
        // is added before bind, so if a child is missing the new tree is already inside parent
        // when bind throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCalorieStatsBinding bind(@NonNull View rootView) {
        // Lookups follow the alphabetical order of the id names, averageLabel through trendTarget,
        // each nested inside the previous null check. id is updated before every lookup, so when
        // one returns null, control drops out of all the ifs with id still naming that view.
        int id = R.id.averageLabel;
        TextView averageLabel = ViewBindings.findChildViewById(rootView, id);
        if (averageLabel != null) {
            id = R.id.averageValue;
            TextView averageValue = ViewBindings.findChildViewById(rootView, id);
            if (averageValue != null) {
                id = R.id.backButton;
                ImageView backButton = ViewBindings.findChildViewById(rootView, id);
                if (backButton != null) {
                    id = R.id.calendarButton;
                    ImageView calendarButton = ViewBindings.findChildViewById(rootView, id);
                    if (calendarButton != null) {
                        id = R.id.completionValue;
                        TextView completionValue = ViewBindings.findChildViewById(rootView, id);
                        if (completionValue != null) {
                            id = R.id.dateBar;
                            ConstraintLayout dateBar = ViewBindings.findChildViewById(rootView, id);
                            if (dateBar != null) {
                                id = R.id.dateText;
                                TextView dateText = ViewBindings.findChildViewById(rootView, id);
                                if (dateText != null) {
                                    id = R.id.mealCard;
                                    LinearLayout mealCard = ViewBindings.findChildViewById(rootView, id);
                                    if (mealCard != null) {
                                        id = R.id.mealDonut;
                                        // findChildViewById is generic, so the cast to
                                        // CalorieMealDonutView happens at this assignment; a view
                                        // with this id but another class throws ClassCastException
                                        // here, not the NullPointerException below.
                                        CalorieMealDonutView mealDonut = ViewBindings.findChildViewById(rootView, id);
                                        if (mealDonut != null) {
                                            id = R.id.mealLegend;
                                            LinearLayout mealLegend = ViewBindings.findChildViewById(rootView, id);
                                            if (mealLegend != null) {
                                                id = R.id.nextDateButton;
                                                ImageView nextDateButton = ViewBindings.findChildViewById(rootView, id);
                                                if (nextDateButton != null) {
                                                    id = R.id.nutritionCard;
                                                    LinearLayout nutritionCard = ViewBindings.findChildViewById(rootView, id);
                                                    if (nutritionCard != null) {
                                                        id = R.id.nutritionList;
                                                        LinearLayout nutritionList = ViewBindings.findChildViewById(rootView, id);
                                                        if (nutritionList != null) {
                                                            id = R.id.prevDateButton;
                                                            ImageView prevDateButton = ViewBindings.findChildViewById(rootView, id);
                                                            if (prevDateButton != null) {
                                                                id = R.id.sourceText;
                                                                TextView sourceText = ViewBindings.findChildViewById(rootView, id);
                                                                if (sourceText != null) {
                                                                    id = R.id.statsScroll;
                                                                    NestedScrollView statsScroll = ViewBindings.findChildViewById(rootView, id);
                                                                    if (statsScroll != null) {
                                                                        id = R.id.summaryCard;
                                                                        LinearLayout summaryCard = ViewBindings.findChildViewById(rootView, id);
                                                                        if (summaryCard != null) {
                                                                            id = R.id.summaryProgress;
                                                                            // Same typed lookup as mealDonut: the view under
                                                                            // this id must be a RoundedProgressView.
                                                                            RoundedProgressView summaryProgress = ViewBindings.findChildViewById(rootView, id);
                                                                            if (summaryProgress != null) {
                                                                                id = R.id.tabBar;
                                                                                LinearLayout tabBar = ViewBindings.findChildViewById(rootView, id);
                                                                                if (tabBar != null) {
                                                                                    // The tabs are sought as day, month, week, year,
                                                                                    // following name order rather than span length, so a
                                                                                    // layout missing both tabWeek and tabMonth reports
                                                                                    // tabMonth.
                                                                                    id = R.id.tabDay;
                                                                                    TextView tabDay = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (tabDay != null) {
                                                                                        id = R.id.tabMonth;
                                                                                        TextView tabMonth = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (tabMonth != null) {
                                                                                            id = R.id.tabWeek;
                                                                                            TextView tabWeek = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (tabWeek != null) {
                                                                                                id = R.id.tabYear;
                                                                                                TextView tabYear = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (tabYear != null) {
                                                                                                    id = R.id.titleText;
                                                                                                    TextView titleText = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (titleText != null) {
                                                                                                        id = R.id.totalValue;
                                                                                                        TextView totalValue = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (totalValue != null) {
                                                                                                            id = R.id.trendCard;
                                                                                                            LinearLayout trendCard = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (trendCard != null) {
                                                                                                                id = R.id.trendChart;
                                                                                                                // Last of the three custom-typed lookups; only
                                                                                                                // trendTarget is sought after it.
                                                                                                                CalorieTrendChartView trendChart = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (trendChart != null) {
                                                                                                                    id = R.id.trendTarget;
                                                                                                                    TextView trendTarget = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (trendTarget != null) {
                                                                                                                        // Reached only after all 28 views are non-null. The
                                                                                                                        // root cast comes last, so a root that is not a
                                                                                                                        // ConstraintLayout fails with ClassCastException
                                                                                                                        // only once every child has been found.
                                                                                                                        return new ActivityCalorieStatsBinding((ConstraintLayout) rootView,
                                                                                                                                averageLabel, averageValue, backButton, calendarButton,
                                                                                                                                completionValue, dateBar, dateText, mealCard,
                                                                                                                                mealDonut, mealLegend, nextDateButton, nutritionCard,
                                                                                                                                nutritionList, prevDateButton, sourceText, statsScroll,
                                                                                                                                summaryCard, summaryProgress, tabBar, tabDay,
                                                                                                                                tabMonth, tabWeek, tabYear, titleText,
                                                                                                                                totalValue, trendCard, trendChart, trendTarget);
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if the layout has every view except sourceText, the checks pass through
        // prevDateButton, id becomes R.id.sourceText, that lookup returns null, and the message
        // ends with the resource name for id/sourceText; the thirteen views after it, statsScroll
        // through trendTarget, are never sought.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
