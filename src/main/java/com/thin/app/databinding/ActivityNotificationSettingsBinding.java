/*
 * Provides typed access to the three views of the activity_notification_settings layout: a back
 * button, a title and a LinearLayout that holds the settings rows. inflate builds the tree and
 * passes its root to bind. bind checks the three ids in order and throws on the first one that is
 * missing. The binding keeps fixed references into that single tree.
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
import androidx.viewbinding.ViewBinding;

import com.thin.app.R;

/** ViewBinding for the activity_notification_settings layout. */
public final class ActivityNotificationSettingsBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;

    @NonNull public final ImageView backButton;
    @NonNull public final TextView pageTitle;
    /**
     * Typed as LinearLayout, so other code can add rows to it; the layout must keep a LinearLayout
     * or a subclass under this id.
     */
    @NonNull public final LinearLayout settingsContainer;

    /**
     * Called only by bind once every view has been found.
     */
    private ActivityNotificationSettingsBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView backButton,
            @NonNull TextView pageTitle,
            @NonNull LinearLayout settingsContainer) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.pageTitle = pageTitle;
        this.settingsContainer = settingsContainer;
    }

    @Override @NonNull public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull public static ActivityNotificationSettingsBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attaching, parent must be non-null. Otherwise parent is used only to produce the root's
     * LayoutParams, because attachToRoot is always false.
     */
    @NonNull public static ActivityNotificationSettingsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_notification_settings, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout for the cast in the return to succeed.
     */
    @NonNull public static ActivityNotificationSettingsBinding bind(@NonNull View rootView) {
        int id;
        // A break out of this block skips the return. id then holds the id that failed; for
        // example, a layout without pageTitle produces a message naming pageTitle even though
        // backButton was found.
        missingId: {
        id = R.id.backButton;
        ImageView backButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (backButton == null) break missingId;
        id = R.id.pageTitle;
        TextView pageTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (pageTitle == null) break missingId;
        id = R.id.settingsContainer;
        LinearLayout settingsContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (settingsContainer == null) break missingId;

        // Reached only when all three lookups return non-null views.
        return new ActivityNotificationSettingsBinding((ConstraintLayout) rootView, backButton, pageTitle, settingsContainer);
        }
        // Converts the failed numeric id into its resource name for the message.
        String missingViewId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingViewId));
    }
}
