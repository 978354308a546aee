/*
 * Gives typed access to the four views of the item_diet_diary_draft layout: a cover image, a date
 * text, a selection icon, and a plain View named selectionShade. The inflate methods inflate the
 * layout and pass its root to bind. bind looks up each view by id and builds the binding only when
 * all four are present.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

@SuppressWarnings("unused")
public final class ItemDietDiaryDraftBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final ImageView selectionIcon;

    /**
     * Typed as a plain View, so only general View methods apply to it without a cast.
     */
    @NonNull
    public final View selectionShade;

    private ItemDietDiaryDraftBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView coverImage, @NonNull TextView dateText,
            @NonNull ImageView selectionIcon, @NonNull View selectionShade) {
        this.rootView = rootView;
        this.coverImage = coverImage;
        this.dateText = dateText;
        this.selectionIcon = selectionIcon;
        this.selectionShade = selectionShade;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDietDiaryDraftBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDietDiaryDraftBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the root's layout_ attributes become LayoutParams, while
        // attachToRoot false keeps root as the layout root; a null parent together with
        // attachToParent true throws at addView.
        View root = inflater.inflate(R.layout.item_diet_diary_draft, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDietDiaryDraftBinding bind(@NonNull View rootView) {
        int id;
        // On a failed lookup, the break skips the return, and id still holds the id being searched
        // for, which the throw below turns into a resource name.
        missingId: {
            id = R.id.coverImage;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.dateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.selectionIcon;
            ImageView selectionIcon = ViewBindings.findChildViewById(rootView, id);
            if (selectionIcon == null) {
                break missingId;
            }

            id = R.id.selectionShade;
            View selectionShade = ViewBindings.findChildViewById(rootView, id);
            if (selectionShade == null) {
                break missingId;
            }

            // The root must be a FrameLayout, not a ConstraintLayout as in the other bindings; a
            // different root type throws a ClassCastException at this cast.
            return new ItemDietDiaryDraftBinding((FrameLayout) rootView, coverImage, dateText,
                    selectionIcon, selectionShade);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
