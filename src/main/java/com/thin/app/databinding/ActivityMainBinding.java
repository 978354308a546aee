/*
 * Holds typed references to the views of the activity_main layout, so callers never search the
 * tree by id themselves. Both inflate overloads build the view tree from the layout resource and
 * pass its root to bind. bind looks up every required child by id in a fixed order and stops at
 * the first one that is absent. The resulting object never changes: every field is set once in the
 * private constructor and points into the same tree that getRoot returns.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.thin.app.R;

/** ViewBinding for the activity_main layout. */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Root of the inflated tree. It is private and reached only through getRoot, which is what the
     * ViewBinding interface asks for.
     */
    @NonNull private final ConstraintLayout rootView;

    /**
     * Every public view field is final and never null once bind succeeds. If a layout edit removes
     * or renames one of these ids, bind throws instead of leaving the field null.
     */
    @NonNull public final ConstraintLayout bottomBar;
    @NonNull public final ConstraintLayout bottomNavContainer;
    @NonNull public final View cameraSlot;
    @NonNull public final ImageView centerCamera;
    @NonNull public final ImageView fastingTab;
    @NonNull public final FrameLayout fragmentContainer;
    @NonNull public final ImageView homeTab;
    @NonNull public final FrameLayout launchCover;
    /**
     * The four guidelines are looked up like any other view and are therefore required. Each must
     * keep its id in the layout, even though a Guideline draws nothing.
     */
    @NonNull public final Guideline navGuide20;
    @NonNull public final Guideline navGuide40;
    @NonNull public final Guideline navGuide60;
    @NonNull public final Guideline navGuide80;
    @NonNull public final ImageView sportTab;
    @NonNull public final ImageView statisticsTab;

    /**
     * Private, so instances come only from bind, which has already checked every argument; the
     * constructor just stores the references it is given.
     */
    private ActivityMainBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout bottomBar,
            @NonNull ConstraintLayout bottomNavContainer,
            @NonNull View cameraSlot,
            @NonNull ImageView centerCamera,
            @NonNull ImageView fastingTab,
            @NonNull FrameLayout fragmentContainer,
            @NonNull ImageView homeTab,
            @NonNull FrameLayout launchCover,
            @NonNull Guideline navGuide20,
            @NonNull Guideline navGuide40,
            @NonNull Guideline navGuide60,
            @NonNull Guideline navGuide80,
            @NonNull ImageView sportTab,
            @NonNull ImageView statisticsTab) {
        this.rootView = rootView;
        this.bottomBar = bottomBar;
        this.bottomNavContainer = bottomNavContainer;
        this.cameraSlot = cameraSlot;
        this.centerCamera = centerCamera;
        this.fastingTab = fastingTab;
        this.fragmentContainer = fragmentContainer;
        this.homeTab = homeTab;
        this.launchCover = launchCover;
        this.navGuide20 = navGuide20;
        this.navGuide40 = navGuide40;
        this.navGuide60 = navGuide60;
        this.navGuide80 = navGuide80;
        this.sportTab = sportTab;
        this.statisticsTab = statisticsTab;
    }

    /**
     * Returns the same root instance every time. It is a ConstraintLayout because bind casts the
     * root to that type.
     */
    @Override @NonNull public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is not
     * attached anywhere.
     */
    @NonNull public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed even when not attaching so LayoutInflater can build the root's
        // LayoutParams from it. attachToRoot is always false here, and attaching is done
        // explicitly on the next line, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Accepts any tree inflated from activity_main. rootView itself must be a ConstraintLayout, or
     * the cast in the return throws ClassCastException.
     */
    @NonNull public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;
        // Labelled block: a failed lookup breaks out past the return, and id still holds the id
        // that was not found, so the exception below names exactly the first missing view. Lookups
        // run in the written order; for example, if cameraSlot and homeTab are both absent, the
        // message names cameraSlot.
        missingId: {
        id = R.id.bottomBar;
        // Fetched as a plain View and cast on the next lines. A view with this id that is not a
        // ConstraintLayout causes a ClassCastException, not the missing-view exception.
        android.view.View _bottomBarView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (_bottomBarView == null) break missingId;
        final ConstraintLayout _bottomBar = (ConstraintLayout) _bottomBarView;
        id = R.id.bottomNavContainer;
        // Here the result type is inferred from the variable, so a view of the wrong type also
        // fails with a ClassCastException at this assignment.
        ConstraintLayout bottomNavContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (bottomNavContainer == null) break missingId;
        id = R.id.cameraSlot;
        View cameraSlot = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (cameraSlot == null) break missingId;
        id = R.id.centerCamera;
        ImageView centerCamera = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (centerCamera == null) break missingId;
        id = R.id.fastingTab;
        ImageView fastingTab = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (fastingTab == null) break missingId;
        id = R.id.fragmentContainer;
        FrameLayout fragmentContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (fragmentContainer == null) break missingId;
        id = R.id.homeTab;
        ImageView homeTab = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (homeTab == null) break missingId;
        id = R.id.launchCover;
        FrameLayout launchCover = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (launchCover == null) break missingId;
        id = R.id.navGuide20;
        Guideline navGuide20 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (navGuide20 == null) break missingId;
        id = R.id.navGuide40;
        Guideline navGuide40 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (navGuide40 == null) break missingId;
        id = R.id.navGuide60;
        Guideline navGuide60 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (navGuide60 == null) break missingId;
        id = R.id.navGuide80;
        Guideline navGuide80 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (navGuide80 == null) break missingId;
        id = R.id.sportTab;
        ImageView sportTab = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (sportTab == null) break missingId;
        id = R.id.statisticsTab;
        ImageView statisticsTab = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (statisticsTab == null) break missingId;

        // Reached only when all fourteen lookups succeed. The root is cast rather than looked up,
        // because it is the view passed in.
        return new ActivityMainBinding((ConstraintLayout) rootView, _bottomBar, bottomNavContainer, cameraSlot, centerCamera, fastingTab, fragmentContainer, homeTab, launchCover, navGuide20, navGuide40, navGuide60, navGuide80, sportTab, statisticsTab);
        }
        // Turns the numeric id into its full resource name so the message is readable; id is
        // always one of the R.id constants checked above.
        String missingViewId = rootView.getResources().getResourceName(id);
        // A layout that lacks any required view gets this NullPointerException; no partial binding
        // is ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingViewId));
    }
}
