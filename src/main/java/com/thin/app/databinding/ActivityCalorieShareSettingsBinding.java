/*
 * Binds the activity_calorie_share_settings layout to a FrameLayout root and twelve typed,
 * non-null child references. Either inflate overload builds the view tree and hands its root to
 * bind, which looks each child up by id in a fixed order and only then calls the private
 * constructor, so a returned binding is always complete. The first id not found stops binding with
 * a NullPointerException naming that resource, and the root is cast only after every child has
 * been found.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.thin.app.R;

/**
 * 热量分享详细设置界面 ActivityCalorieShareSettingsBinding 类型。
 */
public final class ActivityCalorieShareSettingsBinding implements ViewBinding {
    /**
     * Holds the view bind received, already cast to FrameLayout, so getRoot can return the
     * concrete layout type; it is private because the root is reached only through getRoot.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout avatarRow;

    @NonNull
    public final ImageView backButton;

    /**
     * calorieSwitch, stickerSwitch and waterSwitch share the type SwitchCompat, so the compiler
     * cannot catch a mix-up between them in the constructor call; only their position in the
     * argument list tells them apart.
     */
    @NonNull
    public final SwitchCompat calorieSwitch;

    @NonNull
    public final ShapeableImageView myAvatarImage;

    @NonNull
    public final LinearLayout nicknameRow;

    @NonNull
    public final TextView nicknameValue;

    @NonNull
    public final LinearLayout noteRow;

    @NonNull
    public final TextView noteValue;

    @NonNull
    public final NestedScrollView settingsScroll;

    @NonNull
    public final SwitchCompat stickerSwitch;

    @NonNull
    public final LinearLayout unbindRow;

    @NonNull
    public final SwitchCompat waterSwitch;

    private ActivityCalorieShareSettingsBinding(@NonNull FrameLayout rootView,
            @NonNull LinearLayout avatarRow, @NonNull ImageView backButton,
            @NonNull SwitchCompat calorieSwitch, @NonNull ShapeableImageView myAvatarImage,
            @NonNull LinearLayout nicknameRow, @NonNull TextView nicknameValue,
            @NonNull LinearLayout noteRow, @NonNull TextView noteValue,
            @NonNull NestedScrollView settingsScroll, @NonNull SwitchCompat stickerSwitch,
            @NonNull LinearLayout unbindRow, @NonNull SwitchCompat waterSwitch) {
        this.rootView = rootView;
        this.avatarRow = avatarRow;
        this.backButton = backButton;
        this.calorieSwitch = calorieSwitch;
        this.myAvatarImage = myAvatarImage;
        this.nicknameRow = nicknameRow;
        this.nicknameValue = nicknameValue;
        this.noteRow = noteRow;
        this.noteValue = noteValue;
        this.settingsScroll = settingsScroll;
        this.stickerSwitch = stickerSwitch;
        this.unbindRow = unbindRow;
        this.waterSwitch = waterSwitch;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the root element's layout_ attributes have no parent to build
     * LayoutParams from and are dropped; the three-argument form with a parent keeps them.
     */
    @NonNull
    public static ActivityCalorieShareSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCalorieShareSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, even when attachToParent is true: the parent only
        // supplies LayoutParams, and the attach happens in the explicit addView below, after which
        // bind runs on the same root either way.
        View root = inflater.inflate(R.layout.activity_calorie_share_settings, parent, false);
        // attachToParent true with a null parent is not allowed: parent.addView then throws
        // NullPointerException before any binding.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCalorieShareSettingsBinding bind(@NonNull View rootView) {
        // id is overwritten with each view's id just before its lookup, so when a lookup returns
        // null and the nested ifs fall through, id still names the view that was missing;
        // avatarRow is sought first and waterSwitch last.
        int id = R.id.avatarRow;
        LinearLayout avatarRow = ViewBindings.findChildViewById(rootView, id);
        if (avatarRow != null) {
            id = R.id.backButton;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton != null) {
                id = R.id.calorieSwitch;
                SwitchCompat calorieSwitch = ViewBindings.findChildViewById(rootView, id);
                if (calorieSwitch != null) {
                    id = R.id.myAvatarImage;
                    ShapeableImageView myAvatarImage = ViewBindings.findChildViewById(rootView, id);
                    if (myAvatarImage != null) {
                        id = R.id.nicknameRow;
                        LinearLayout nicknameRow = ViewBindings.findChildViewById(rootView, id);
                        if (nicknameRow != null) {
                            id = R.id.nicknameValue;
                            TextView nicknameValue = ViewBindings.findChildViewById(rootView, id);
                            if (nicknameValue != null) {
                                id = R.id.noteRow;
                                LinearLayout noteRow = ViewBindings.findChildViewById(rootView, id);
                                if (noteRow != null) {
                                    id = R.id.noteValue;
                                    TextView noteValue = ViewBindings.findChildViewById(rootView, id);
                                    if (noteValue != null) {
                                        id = R.id.settingsScroll;
                                        NestedScrollView settingsScroll = ViewBindings.findChildViewById(rootView, id);
                                        if (settingsScroll != null) {
                                            id = R.id.stickerSwitch;
                                            SwitchCompat stickerSwitch = ViewBindings.findChildViewById(rootView, id);
                                            if (stickerSwitch != null) {
                                                id = R.id.unbindRow;
                                                LinearLayout unbindRow = ViewBindings.findChildViewById(rootView, id);
                                                if (unbindRow != null) {
                                                    id = R.id.waterSwitch;
                                                    SwitchCompat waterSwitch = ViewBindings.findChildViewById(rootView, id);
                                                    if (waterSwitch != null) {
                                                        // Reached only when all twelve lookups succeed; the
                                                        // cast to FrameLayout comes last, so a root of
                                                        // another type fails with ClassCastException only
                                                        // after the children are found.
                                                        return new ActivityCalorieShareSettingsBinding((FrameLayout) rootView,
                                                                avatarRow, backButton, calorieSwitch, myAvatarImage,
                                                                nicknameRow, nicknameValue, noteRow, noteValue,
                                                                settingsScroll, stickerSwitch, unbindRow, waterSwitch);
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
        // Example: if every view is present but noteValue, id is R.id.noteValue, settingsScroll
        // through waterSwitch are never sought, and the message ends with the resource name in
        // package:type/entry form, ending in id/noteValue.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
