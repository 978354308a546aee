/*
 * Binds the activity_mine layout, whose root FrameLayout is also its only referenced view, so bind
 * performs no id lookups. inflate passes the inflated root to bind, which wraps it directly.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.thin.app.R;

/** ViewBinding for the activity_mine layout. */
public final class ActivityMineBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;

    /**
     * Always the same FrameLayout instance as rootView, so adding children here changes the tree
     * that getRoot returns.
     */
    @NonNull public final FrameLayout mineContainer;

    private ActivityMineBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout mineContainer) {
        this.rootView = rootView;
        this.mineContainer = mineContainer;
    }

    @Override @NonNull public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull public static ActivityMineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull public static ActivityMineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_mine, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull public static ActivityMineBinding bind(@NonNull View rootView) {
        // An explicit null check takes the place of per-id lookups. Both casts need the root to be
        // a FrameLayout, or a ClassCastException is thrown.
        if (rootView == null) throw new NullPointerException("rootView");
        return new ActivityMineBinding((FrameLayout) rootView, (FrameLayout) rootView);
    }
}
