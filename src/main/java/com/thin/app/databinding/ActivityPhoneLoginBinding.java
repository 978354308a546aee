/*
 * Holds typed references to the views of the activity_phone_login layout, including the phone and
 * code text inputs. inflate creates the tree and passes its root to bind; bind looks up each
 * required child by ID and throws with the first missing view's name. The root itself fills two
 * roles: it is what getRoot returns and also the rootLayout field, so both refer to one object.
 * All fields are set once in the private constructor and are never null afterwards.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

/**
 * There is no lookup for the root view, because rootLayout is taken from the argument to bind
 * rather than searched for.
 */
public final class ActivityPhoneLoginBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView agreementCheck;

    @NonNull
    public final LinearLayout agreementRow;

    @NonNull
    public final TextView agreementText;

    /**
     * On this screen the field is an ImageButton, so the layout must declare that class or a
     * subclass under this ID.
     */
    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final ImageView backgroundImage;

    @NonNull
    public final EditText codeInput;

    @NonNull
    public final FrameLayout codeInputFrame;

    @NonNull
    public final TextView getCodeButton;

    @NonNull
    public final TextView loginButton;

    @NonNull
    public final EditText phoneInput;

    /**
     * This is the same object as rootView, since bind casts its argument instead of finding a
     * child, so changes made through either reference affect one view.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final FrameLayout titleBar;

    @NonNull
    public final TextView titleText;

    /**
     * Only bind calls this, passing rootView twice, once as the private root and once as
     * rootLayout.
     */
    private ActivityPhoneLoginBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView agreementCheck,
            @NonNull LinearLayout agreementRow, @NonNull TextView agreementText, @NonNull ImageButton backButton,
            @NonNull ImageView backgroundImage, @NonNull EditText codeInput, @NonNull FrameLayout codeInputFrame,
            @NonNull TextView getCodeButton, @NonNull TextView loginButton, @NonNull EditText phoneInput,
            @NonNull ConstraintLayout rootLayout, @NonNull TextView subtitleText, @NonNull FrameLayout titleBar,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.agreementCheck = agreementCheck;
        this.agreementRow = agreementRow;
        this.agreementText = agreementText;
        this.backButton = backButton;
        this.backgroundImage = backgroundImage;
        this.codeInput = codeInput;
        this.codeInputFrame = codeInputFrame;
        this.getCodeButton = getCodeButton;
        this.loginButton = loginButton;
        this.phoneInput = phoneInput;
        this.rootLayout = rootLayout;
        this.subtitleText = subtitleText;
        this.titleBar = titleBar;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root is left detached and carries no parent layout params.
     */
    @NonNull
    public static ActivityPhoneLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPhoneLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view, so root is always the layout's own top view; when
        // attachToParent is true it is added below, and a null parent then throws at addView.
        View root = inflater.inflate(R.layout.activity_phone_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup first stores its ID in id, so a null result followed by break leaves id naming
     * the view that was missing; the first gap in the order, starting at agreementCheck, is the
     * one reported.
     */
    @NonNull
    public static ActivityPhoneLoginBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.agreementCheck;
            ImageView agreementCheck = ViewBindings.findChildViewById(rootView, id);
            if (agreementCheck == null) {
                break missingId;
            }

            id = R.id.agreementRow;
            LinearLayout agreementRow = ViewBindings.findChildViewById(rootView, id);
            if (agreementRow == null) {
                break missingId;
            }

            id = R.id.agreementText;
            TextView agreementText = ViewBindings.findChildViewById(rootView, id);
            if (agreementText == null) {
                break missingId;
            }

            id = R.id.backButton;
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.backgroundImage;
            ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
            if (backgroundImage == null) {
                break missingId;
            }

            id = R.id.codeInput;
            EditText codeInput = ViewBindings.findChildViewById(rootView, id);
            if (codeInput == null) {
                break missingId;
            }

            id = R.id.codeInputFrame;
            FrameLayout codeInputFrame = ViewBindings.findChildViewById(rootView, id);
            if (codeInputFrame == null) {
                break missingId;
            }

            id = R.id.getCodeButton;
            TextView getCodeButton = ViewBindings.findChildViewById(rootView, id);
            if (getCodeButton == null) {
                break missingId;
            }

            id = R.id.loginButton;
            TextView loginButton = ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }

            id = R.id.phoneInput;
            EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
            if (phoneInput == null) {
                break missingId;
            }

            // The root is cast here, partway through the lookups, so a root that is not a
            // ConstraintLayout throws ClassCastException before subtitleText, titleBar and
            // titleText are checked.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.subtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.titleBar;
            FrameLayout titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // Reached only when every lookup is non-null, so the constructor always receives a
            // full set of views.
            return new ActivityPhoneLoginBinding((ConstraintLayout) rootView, agreementCheck, agreementRow,
                    agreementText, backButton, backgroundImage, codeInput, codeInputFrame, getCodeButton,
                    loginButton, phoneInput, rootLayout, subtitleText, titleBar, titleText);
        }
        // Runs only after a break; the resource name turns the numeric ID into readable text for
        // the error.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
