/*
 * Binds the views of the steps statistics screen's layout to typed final fields, so callers reach
 * them without repeated id lookups. Creation always ends in bind: the inflate overloads build the
 * view tree from the layout resource and pass its root to bind. bind looks up 32 required children
 * by id, one after another, and builds a binding only when every lookup succeeds. If one is
 * missing, it throws instead, naming that id. An instance holds only the root it was given and the
 * children found under it, set once in the private constructor and never reassigned.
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
import com.thin.app.core.ui.RoundedProgressView;
import com.thin.app.steps.StepsTrendChartView;

public final class ActivityStepsStatsBinding implements ViewBinding {
    /**
     * Root of the bound tree and the value getRoot returns. It is typed as ConstraintLayout
     * because bind casts the root it receives to that class.
     */
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * The achieved label, unit and value fields are never null once a binding exists, because the
     * constructor is reached only after bind has found every child.
     */
    @NonNull
    public final TextView achievedLabel;
    @NonNull
    public final TextView achievedUnit;
    @NonNull
    public final TextView achievedValue;
    /**
     * averageLabel and averageValue are the children whose ids are R.id.averageLabel and
     * R.id.averageValue. They are looked up in that order, right after the three achieved views.
     */
    @NonNull
    public final TextView averageLabel;
    @NonNull
    public final TextView averageValue;
    /**
     * backButton and calendarButton must be ImageViews. A child with the same id but another view
     * class fails at the typed assignment in bind.
     */
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final ImageView calendarButton;
    /**
     * caloriesLabel and caloriesValue are found with the same guard as every other child; a
     * missing one stops bind before any later id is searched.
     */
    @NonNull
    public final TextView caloriesLabel;
    @NonNull
    public final TextView caloriesValue;
    /**
     * dateBar is a nested ConstraintLayout found by id, separate from the root ConstraintLayout
     * kept in rootView.
     */
    @NonNull
    public final ConstraintLayout dateBar;
    @NonNull
    public final TextView dateText;
    /**
     * distanceLabel and distanceValue come from their matching R.id entries. The field name always
     * equals the id name, so renaming an id in the layout means renaming the field and its lookup
     * too.
     */
    @NonNull
    public final TextView distanceLabel;
    @NonNull
    public final TextView distanceValue;
    /**
     * durationLabel and durationValue are looked up one after the other, just after the distance
     * pair.
     */
    @NonNull
    public final TextView durationLabel;
    @NonNull
    public final TextView durationValue;
    /**
     * editDayButton is the only ImageView looked up between the duration values and metricsCard.
     */
    @NonNull
    public final ImageView editDayButton;
    /**
     * metricsCard is bound as a LinearLayout. Changing its class in the layout requires changing
     * this type, the constructor parameter and the lookup in bind together.
     */
    @NonNull
    public final LinearLayout metricsCard;
    /**
     * nextDateButton and prevDateButton are found in that order, so if both are missing, the
     * exception names the next-date id.
     */
    @NonNull
    public final ImageView nextDateButton;
    @NonNull
    public final ImageView prevDateButton;
    /**
     * statsScroll is typed as the androidx NestedScrollView; its lookup must return that class or
     * a subclass.
     */
    @NonNull
    public final NestedScrollView statsScroll;
    /**
     * summaryProgress uses the app's own RoundedProgressView type, so the layout must declare that
     * exact class or a subclass under this id.
     */
    @NonNull
    public final RoundedProgressView summaryProgress;
    /**
     * tabBar is a LinearLayout. The four tab TextViews after it are looked up from the root like
     * every other child, not from inside tabBar.
     */
    @NonNull
    public final LinearLayout tabBar;
    /**
     * The tab fields are searched in the order day, month, week, year, following the alphabetical
     * order bind uses for all ids.
     */
    @NonNull
    public final TextView tabDay;
    @NonNull
    public final TextView tabMonth;
    @NonNull
    public final TextView tabWeek;
    @NonNull
    public final TextView tabYear;
    /**
     * totalValue is the last child searched before the trend views.
     */
    @NonNull
    public final TextView totalValue;
    /**
     * trendCard is a LinearLayout; like metricsCard, its field type must match the class declared
     * in the layout.
     */
    @NonNull
    public final LinearLayout trendCard;
    /**
     * trendChart has the app's StepsTrendChartView type and is the second-to-last non-TextView
     * lookup in bind, after trendCard.
     */
    @NonNull
    public final StepsTrendChartView trendChart;
    /**
     * trendTarget, trendTitle and trendUnit are the final three lookups, and trendUnit is the last
     * check before the binding is built.
     */
    @NonNull
    public final TextView trendTarget;
    @NonNull
    public final TextView trendTitle;
    @NonNull
    public final TextView trendUnit;

    /**
     * Private, so bind is the only way to create a binding. Many neighbouring parameters share the
     * TextView type, so swapping two arguments in the call inside bind would still compile but
     * would wire fields to the wrong views.
     */
    private ActivityStepsStatsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView achievedLabel,
            @NonNull TextView achievedUnit, @NonNull TextView achievedValue, @NonNull TextView averageLabel,
            @NonNull TextView averageValue, @NonNull ImageView backButton, @NonNull ImageView calendarButton,
            @NonNull TextView caloriesLabel, @NonNull TextView caloriesValue, @NonNull ConstraintLayout dateBar,
            @NonNull TextView dateText, @NonNull TextView distanceLabel, @NonNull TextView distanceValue,
            @NonNull TextView durationLabel, @NonNull TextView durationValue, @NonNull ImageView editDayButton,
            @NonNull LinearLayout metricsCard, @NonNull ImageView nextDateButton, @NonNull ImageView prevDateButton,
            @NonNull NestedScrollView statsScroll, @NonNull RoundedProgressView summaryProgress,
            @NonNull LinearLayout tabBar, @NonNull TextView tabDay, @NonNull TextView tabMonth,
            @NonNull TextView tabWeek, @NonNull TextView tabYear, @NonNull TextView totalValue,
            @NonNull LinearLayout trendCard, @NonNull StepsTrendChartView trendChart,
            @NonNull TextView trendTarget, @NonNull TextView trendTitle, @NonNull TextView trendUnit) {
        // Each assignment copies one argument into its final field, so the argument order in bind
        // must match the parameter order here.
        this.rootView = rootView;
        this.achievedLabel = achievedLabel;
        this.achievedUnit = achievedUnit;
        this.achievedValue = achievedValue;
        this.averageLabel = averageLabel;
        this.averageValue = averageValue;
        this.backButton = backButton;
        this.calendarButton = calendarButton;
        this.caloriesLabel = caloriesLabel;
        this.caloriesValue = caloriesValue;
        this.dateBar = dateBar;
        this.dateText = dateText;
        this.distanceLabel = distanceLabel;
        this.distanceValue = distanceValue;
        this.durationLabel = durationLabel;
        this.durationValue = durationValue;
        this.editDayButton = editDayButton;
        this.metricsCard = metricsCard;
        this.nextDateButton = nextDateButton;
        this.prevDateButton = prevDateButton;
        this.statsScroll = statsScroll;
        this.summaryProgress = summaryProgress;
        this.tabBar = tabBar;
        this.tabDay = tabDay;
        this.tabMonth = tabMonth;
        this.tabWeek = tabWeek;
        this.tabYear = tabYear;
        this.totalValue = totalValue;
        this.trendCard = trendCard;
        this.trendChart = trendChart;
        this.trendTarget = trendTarget;
        this.trendTitle = trendTitle;
        this.trendUnit = trendUnit;
    }

    /**
     * Returns the same root instance given to bind, without any lookup. On the inflate paths this
     * is the top view of activity_steps_stats, which a caller can hand to setContentView.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment. The inflater then has no container to create
     * layout params from, so the root's own layout attributes are not applied until something adds
     * the view.
     */
    @NonNull
    public static ActivityStepsStatsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is used only for inflation context and, when attachToParent is true, for the
     * explicit addView. Passing true with a null parent makes that addView call throw a
     * NullPointerException.
     */
    @NonNull
    public static ActivityStepsStatsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot set to false even when attachment is requested. The inflater
        // then returns the layout's own root rather than the parent, which is what bind needs to
        // cast and search.
        View root = inflater.inflate(R.layout.activity_steps_stats, parent, false);
        // Attaching by hand after inflation keeps the returned root the same in both cases, while
        // still adding it to the parent when asked.
        if (attachToParent) {
            parent.addView(root);
        }
        // Inflation and attachment finish before bind runs. If bind throws, a root that was just
        // attached stays in the parent.
        return bind(root);
    }

    /**
     * Nested checks run the lookups in a fixed order and stop at the first null. id always holds
     * the last id tried, so it names the view that was missing when the exception is thrown.
     */
    @NonNull
    public static ActivityStepsStatsBinding bind(@NonNull View rootView) {
        // id starts at the first lookup, so if the first view is absent, the message names
        // R.id.achievedLabel.
        int id = R.id.achievedLabel;
        // findChildViewById returns null when no matching child exists, and that null drives every
        // branch below. The result is cast to the declared local type.
        TextView achievedLabel = ViewBindings.findChildViewById(rootView, id);
        if (achievedLabel != null) {
            id = R.id.achievedUnit;
            // For example, if achievedLabel is found but achievedUnit is not, id is
            // R.id.achievedUnit when the nesting falls through, and no later id is searched.
            TextView achievedUnit = ViewBindings.findChildViewById(rootView, id);
            if (achievedUnit != null) {
                id = R.id.achievedValue;
                TextView achievedValue = ViewBindings.findChildViewById(rootView, id);
                if (achievedValue != null) {
                    id = R.id.averageLabel;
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
                                    id = R.id.caloriesLabel;
                                    TextView caloriesLabel = ViewBindings.findChildViewById(rootView, id);
                                    if (caloriesLabel != null) {
                                        id = R.id.caloriesValue;
                                        TextView caloriesValue = ViewBindings.findChildViewById(rootView, id);
                                        if (caloriesValue != null) {
                                            id = R.id.dateBar;
                                            // dateBar gets its own ConstraintLayout lookup. Only
                                            // the root goes through the cast at the end.
                                            ConstraintLayout dateBar = ViewBindings.findChildViewById(rootView, id);
                                            if (dateBar != null) {
                                                id = R.id.dateText;
                                                TextView dateText = ViewBindings.findChildViewById(rootView, id);
                                                if (dateText != null) {
                                                    id = R.id.distanceLabel;
                                                    TextView distanceLabel = ViewBindings.findChildViewById(rootView, id);
                                                    if (distanceLabel != null) {
                                                        id = R.id.distanceValue;
                                                        TextView distanceValue = ViewBindings.findChildViewById(rootView, id);
                                                        if (distanceValue != null) {
                                                            id = R.id.durationLabel;
                                                            TextView durationLabel = ViewBindings.findChildViewById(rootView, id);
                                                            if (durationLabel != null) {
                                                                id = R.id.durationValue;
                                                                TextView durationValue = ViewBindings.findChildViewById(rootView, id);
                                                                if (durationValue != null) {
                                                                    id = R.id.editDayButton;
                                                                    ImageView editDayButton = ViewBindings.findChildViewById(rootView, id);
                                                                    if (editDayButton != null) {
                                                                        id = R.id.metricsCard;
                                                                        LinearLayout metricsCard = ViewBindings.findChildViewById(rootView, id);
                                                                        if (metricsCard != null) {
                                                                            id = R.id.nextDateButton;
                                                                            ImageView nextDateButton = ViewBindings.findChildViewById(rootView, id);
                                                                            if (nextDateButton != null) {
                                                                                id = R.id.prevDateButton;
                                                                                ImageView prevDateButton = ViewBindings.findChildViewById(rootView, id);
                                                                                if (prevDateButton != null) {
                                                                                    id = R.id.statsScroll;
                                                                                    // statsScroll is checked like the other children;
                                                                                    // whether the views above are inside it does not
                                                                                    // affect the order in which bind looks them up.
                                                                                    NestedScrollView statsScroll = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (statsScroll != null) {
                                                                                        id = R.id.summaryProgress;
                                                                                        // Because the local is typed as RoundedProgressView,
                                                                                        // a different view class under this id throws
                                                                                        // ClassCastException here rather than returning
                                                                                        // null.
                                                                                        RoundedProgressView summaryProgress = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (summaryProgress != null) {
                                                                                            id = R.id.tabBar;
                                                                                            LinearLayout tabBar = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (tabBar != null) {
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
                                                                                                                id = R.id.totalValue;
                                                                                                                TextView totalValue = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (totalValue != null) {
                                                                                                                    id = R.id.trendCard;
                                                                                                                    LinearLayout trendCard = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (trendCard != null) {
                                                                                                                        id = R.id.trendChart;
                                                                                                                        // trendChart is cast the same way, so a layout that
                                                                                                                        // declares another class for this id fails here, not
                                                                                                                        // at first use.
                                                                                                                        StepsTrendChartView trendChart = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (trendChart != null) {
                                                                                                                            id = R.id.trendTarget;
                                                                                                                            TextView trendTarget = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (trendTarget != null) {
                                                                                                                                id = R.id.trendTitle;
                                                                                                                                TextView trendTitle = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (trendTitle != null) {
                                                                                                                                    id = R.id.trendUnit;
                                                                                                                                    TextView trendUnit = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (trendUnit != null) {
                                                                                                                                        // Reached only after all 32 children are non-null.
                                                                                                                                        // The root is cast to ConstraintLayout only now, so
                                                                                                                                        // a root of another class throws ClassCastException
                                                                                                                                        // after every lookup has already succeeded.
                                                                                                                                        return new ActivityStepsStatsBinding((ConstraintLayout) rootView, achievedLabel,
                                                                                                                                                achievedUnit, achievedValue, averageLabel, averageValue, backButton,
                                                                                                                                                calendarButton, caloriesLabel, caloriesValue, dateBar, dateText,
                                                                                                                                                distanceLabel, distanceValue, durationLabel, durationValue, editDayButton,
                                                                                                                                                metricsCard, nextDateButton, prevDateButton, statsScroll, summaryProgress,
                                                                                                                                                tabBar, tabDay, tabMonth, tabWeek, tabYear, totalValue, trendCard,
                                                                                                                                                trendChart, trendTarget, trendTitle, trendUnit);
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
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the stored int id
        // into its package, type and name, so the message shows a readable id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
