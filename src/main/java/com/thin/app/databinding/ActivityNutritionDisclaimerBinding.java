/*
 * Provides typed access to the views of the activity_nutrition_disclaimer layout: a back button, a
 * scrolling content area, a title and a TextView labelled as an organization link. inflate turns
 * the layout resource into views and passes the root to bind. bind resolves four ids in a fixed
 * order and either returns a complete binding or throws for the first missing id. The fields are
 * final, so each binding stays tied to one inflated tree.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.thin.app.R;

/** ViewBinding for the activity_nutrition_disclaimer layout. */
public final class ActivityNutritionDisclaimerBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;

    @NonNull public final ImageView backButton;
    /**
     * Must be a NestedScrollView in the layout, since the inferred type in bind casts the found
     * view to that class.
     */
    @NonNull public final NestedScrollView contentScroll;
    /**
     * A plain TextView; any click or link handling is set up by the caller, not here.
     */
    @NonNull public final TextView organizationLink;
    @NonNull public final TextView pageTitle;

    /**
     * Private; instances exist only after bind has confirmed all four views.
     */
    private ActivityNutritionDisclaimerBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView backButton,
            @NonNull NestedScrollView contentScroll,
            @NonNull TextView organizationLink,
            @NonNull TextView pageTitle) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.contentScroll = contentScroll;
        this.organizationLink = organizationLink;
        this.pageTitle = pageTitle;
    }

    /**
     * Returns the ConstraintLayout that bind received as rootView.
     */
    @Override @NonNull public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root is neither attached nor given container-based layout params.
     */
    @NonNull public static ActivityNutritionDisclaimerBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull public static ActivityNutritionDisclaimerBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false applies the parent's layout params without
        // attaching; the next line attaches only on request, which then requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_nutrition_disclaimer, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Any tree inflated from activity_nutrition_disclaimer is accepted; its root must be a
     * ConstraintLayout.
     */
    @NonNull public static ActivityNutritionDisclaimerBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run backButton, contentScroll, organizationLink, pageTitle; the first one that
        // returns null jumps to the throw, with id still set to that view's id.
        missingId: {
        id = R.id.backButton;
        ImageView backButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (backButton == null) break missingId;
        id = R.id.contentScroll;
        NestedScrollView contentScroll = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (contentScroll == null) break missingId;
        id = R.id.organizationLink;
        TextView organizationLink = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (organizationLink == null) break missingId;
        id = R.id.pageTitle;
        TextView pageTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (pageTitle == null) break missingId;

        // Only reached when all four lookups return non-null views. A root of the wrong class
        // fails at this cast.
        return new ActivityNutritionDisclaimerBinding((ConstraintLayout) rootView, backButton, contentScroll, organizationLink, pageTitle);
        }
        String missingViewId = rootView.getResources().getResourceName(id);
        // Signals a layout that lacks a view this binding requires; the message carries the
        // resource name resolved just above.
        throw new NullPointerException("Missing required view with ID: ".concat(missingViewId));
    }
}
