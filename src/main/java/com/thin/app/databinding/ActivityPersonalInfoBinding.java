/*
 * Holds typed references to the views of the activity_personal_info layout. inflate builds the
 * tree without attaching it through the inflater and hands its root to bind. bind looks up each
 * required child by ID in a fixed order, stops at the first one missing, and throws with that
 * view's resource name. Only when all eighteen are found does it call the private constructor, so
 * no public field is ever null. getRoot returns the same ConstraintLayout that bind received.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.thin.app.R;

/**
 * The fields are public and final, so callers read views directly and cannot replace them; a fresh
 * inflate or bind is the only way to get references to another tree.
 */
public final class ActivityPersonalInfoBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The declared type comes from the Material components library, so the layout must use that
     * class or a subclass under this ID, or bind fails with ClassCastException.
     */
    @NonNull
    public final ShapeableImageView avatarImage;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ConstraintLayout deleteCard;

    @NonNull
    public final ImageView deleteIcon;

    @NonNull
    public final TextView disclaimerLink;

    @NonNull
    public final ConstraintLayout infoCard;

    /**
     * This field and nicknameRow are typed as plain View, so the layout may use any view class for
     * them and callers get only View methods without a cast.
     */
    @NonNull
    public final View infoDivider;

    @NonNull
    public final ConstraintLayout logoutCard;

    @NonNull
    public final ImageView logoutIcon;

    @NonNull
    public final ImageView nicknameArrow;

    @NonNull
    public final ImageView nicknameIcon;

    @NonNull
    public final TextView nicknameLabel;

    @NonNull
    public final View nicknameRow;

    @NonNull
    public final TextView nicknameValue;

    @NonNull
    public final TextView pageTitle;

    @NonNull
    public final ImageView userIdIcon;

    @NonNull
    public final TextView userIdLabel;

    @NonNull
    public final TextView userIdValue;

    /**
     * Only bind calls this, with arguments in the same order as the fields, and only after every
     * lookup returned non-null.
     */
    private ActivityPersonalInfoBinding(@NonNull ConstraintLayout rootView, @NonNull ShapeableImageView avatarImage,
            @NonNull ImageView backButton, @NonNull ConstraintLayout deleteCard, @NonNull ImageView deleteIcon,
            @NonNull TextView disclaimerLink, @NonNull ConstraintLayout infoCard, @NonNull View infoDivider,
            @NonNull ConstraintLayout logoutCard, @NonNull ImageView logoutIcon, @NonNull ImageView nicknameArrow,
            @NonNull ImageView nicknameIcon, @NonNull TextView nicknameLabel, @NonNull View nicknameRow,
            @NonNull TextView nicknameValue, @NonNull TextView pageTitle, @NonNull ImageView userIdIcon,
            @NonNull TextView userIdLabel, @NonNull TextView userIdValue) {
        this.rootView = rootView;
        this.avatarImage = avatarImage;
        this.backButton = backButton;
        this.deleteCard = deleteCard;
        this.deleteIcon = deleteIcon;
        this.disclaimerLink = disclaimerLink;
        this.infoCard = infoCard;
        this.infoDivider = infoDivider;
        this.logoutCard = logoutCard;
        this.logoutIcon = logoutIcon;
        this.nicknameArrow = nicknameArrow;
        this.nicknameIcon = nicknameIcon;
        this.nicknameLabel = nicknameLabel;
        this.nicknameRow = nicknameRow;
        this.nicknameValue = nicknameValue;
        this.pageTitle = pageTitle;
        this.userIdIcon = userIdIcon;
        this.userIdLabel = userIdLabel;
        this.userIdValue = userIdValue;
    }

    /**
     * Never null, because bind throws before an instance can exist without a root.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and no attachment, leaving the caller to place the root in a window or
     * container.
     */
    @NonNull
    public static ActivityPersonalInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPersonalInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent while attachToRoot is false lets the inflater build layout params for
        // the root from the parent without adding it, so root stays the layout's top view.
        View root = inflater.inflate(R.layout.activity_personal_info, parent, false);
        // Attaching here instead of inside inflate keeps root pointing at the layout's view rather
        // than the parent; a true flag with a null parent throws at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id is reassigned before every lookup so that, when a lookup returns null and the break runs,
     * it holds the ID of the first missing view in this order; with avatarImage and userIdValue
     * both absent, avatarImage is the one reported.
     */
    @NonNull
    public static ActivityPersonalInfoBinding bind(@NonNull View rootView) {
        int id;
        // Each missing view exits the block by break, and a full set returns from inside it, so
        // the lines after the block are reached only on failure.
        missingId: {
            id = R.id.avatarImage;
            ShapeableImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.backButton;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.deleteCard;
            ConstraintLayout deleteCard = ViewBindings.findChildViewById(rootView, id);
            if (deleteCard == null) {
                break missingId;
            }

            id = R.id.deleteIcon;
            ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
            if (deleteIcon == null) {
                break missingId;
            }

            id = R.id.disclaimerLink;
            TextView disclaimerLink = ViewBindings.findChildViewById(rootView, id);
            if (disclaimerLink == null) {
                break missingId;
            }

            id = R.id.infoCard;
            ConstraintLayout infoCard = ViewBindings.findChildViewById(rootView, id);
            if (infoCard == null) {
                break missingId;
            }

            id = R.id.infoDivider;
            View infoDivider = ViewBindings.findChildViewById(rootView, id);
            if (infoDivider == null) {
                break missingId;
            }

            id = R.id.logoutCard;
            ConstraintLayout logoutCard = ViewBindings.findChildViewById(rootView, id);
            if (logoutCard == null) {
                break missingId;
            }

            id = R.id.logoutIcon;
            ImageView logoutIcon = ViewBindings.findChildViewById(rootView, id);
            if (logoutIcon == null) {
                break missingId;
            }

            id = R.id.nicknameArrow;
            ImageView nicknameArrow = ViewBindings.findChildViewById(rootView, id);
            if (nicknameArrow == null) {
                break missingId;
            }

            id = R.id.nicknameIcon;
            ImageView nicknameIcon = ViewBindings.findChildViewById(rootView, id);
            if (nicknameIcon == null) {
                break missingId;
            }

            id = R.id.nicknameLabel;
            TextView nicknameLabel = ViewBindings.findChildViewById(rootView, id);
            if (nicknameLabel == null) {
                break missingId;
            }

            id = R.id.nicknameRow;
            View nicknameRow = ViewBindings.findChildViewById(rootView, id);
            if (nicknameRow == null) {
                break missingId;
            }

            id = R.id.nicknameValue;
            TextView nicknameValue = ViewBindings.findChildViewById(rootView, id);
            if (nicknameValue == null) {
                break missingId;
            }

            id = R.id.pageTitle;
            TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
            if (pageTitle == null) {
                break missingId;
            }

            id = R.id.userIdIcon;
            ImageView userIdIcon = ViewBindings.findChildViewById(rootView, id);
            if (userIdIcon == null) {
                break missingId;
            }

            id = R.id.userIdLabel;
            TextView userIdLabel = ViewBindings.findChildViewById(rootView, id);
            if (userIdLabel == null) {
                break missingId;
            }

            id = R.id.userIdValue;
            TextView userIdValue = ViewBindings.findChildViewById(rootView, id);
            if (userIdValue == null) {
                break missingId;
            }

            // The cast requires the layout's top element to be a ConstraintLayout; any other root
            // throws ClassCastException here after all lookups have passed.
            return new ActivityPersonalInfoBinding((ConstraintLayout) rootView, avatarImage, backButton,
                    deleteCard, deleteIcon, disclaimerLink, infoCard, infoDivider, logoutCard, logoutIcon,
                    nicknameArrow, nicknameIcon, nicknameLabel, nicknameRow, nicknameValue, pageTitle, userIdIcon,
                    userIdLabel, userIdValue);
        }
        // The numeric ID is turned back into its resource name so the message names the missing
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
