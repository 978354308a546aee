/*
 * Gives typed access to the five views of the item_calorie_share_diet_record layout: an image, two
 * text views, and two plain Views named for a timeline dot and line. The inflate methods inflate
 * the layout and pass its root to bind. bind finds each view by id and only then builds the
 * binding, throwing with the missing id's name if any view is absent.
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

import com.thin.app.R;

@SuppressWarnings("unused")
public final class ItemCalorieShareDietRecordBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView recordImage;

    @NonNull
    public final TextView recordName;

    @NonNull
    public final TextView recordTime;

    /**
     * timelineDot and timelineLine are typed as plain View, so only View methods such as
     * visibility or background can be used on them without a cast.
     */
    @NonNull
    public final View timelineDot;

    @NonNull
    public final View timelineLine;

    private ItemCalorieShareDietRecordBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView recordImage, @NonNull TextView recordName,
            @NonNull TextView recordTime, @NonNull View timelineDot, @NonNull View timelineLine) {
        this.rootView = rootView;
        this.recordImage = recordImage;
        this.recordName = recordName;
        this.recordTime = recordTime;
        this.timelineDot = timelineDot;
        this.timelineLine = timelineLine;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCalorieShareDietRecordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCalorieShareDietRecordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so that root is always the layout root; when
        // attachToParent is true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.item_calorie_share_diet_record, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCalorieShareDietRecordBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup so that a break leaves it naming the first missing
        // view, in the order recordImage, recordName, recordTime, timelineDot, timelineLine.
        missingId: {
            id = R.id.recordImage;
            ImageView recordImage = ViewBindings.findChildViewById(rootView, id);
            if (recordImage == null) {
                break missingId;
            }

            id = R.id.recordName;
            TextView recordName = ViewBindings.findChildViewById(rootView, id);
            if (recordName == null) {
                break missingId;
            }

            id = R.id.recordTime;
            TextView recordTime = ViewBindings.findChildViewById(rootView, id);
            if (recordTime == null) {
                break missingId;
            }

            id = R.id.timelineDot;
            View timelineDot = ViewBindings.findChildViewById(rootView, id);
            if (timelineDot == null) {
                break missingId;
            }

            id = R.id.timelineLine;
            View timelineLine = ViewBindings.findChildViewById(rootView, id);
            if (timelineLine == null) {
                break missingId;
            }

            // The cast requires the layout root to be a ConstraintLayout; any other root type
            // throws a ClassCastException after all five lookups have succeeded.
            return new ItemCalorieShareDietRecordBinding((ConstraintLayout) rootView, recordImage,
                    recordName, recordTime, timelineDot, timelineLine);
        }
        // Reached only through a break; the message carries the full resource name of the missing
        // id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
