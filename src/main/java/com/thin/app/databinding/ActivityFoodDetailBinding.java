/*
 * Binds the food detail layout to typed view references. inflate turns the layout resource into a
 * view tree and can attach it to a parent; bind then looks up every required child by id and
 * passes them all to the private constructor. Callers read the public final fields and getRoot
 * afterwards. A binding only exists once every listed view has been found, because bind throws
 * before it builds any object. No state is kept beyond the references, so each binding belongs to
 * exactly one inflated tree.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.guide.GuideCalorieView;

/** 食物详情页面的视图绑定 */
public final class ActivityFoodDetailBinding implements ViewBinding {
    /**
     * Root of the bound tree, exposed only through getRoot; bind casts the view it is given to
     * ConstraintLayout before storing it here.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * All view fields are final and set once in the constructor, so they keep pointing at the
     * views of the tree passed to bind; binding a new tree means creating a new binding object.
     */
    @NonNull
    public final ConstraintLayout bottomBar;
    /**
     * Typed as the custom GuideCalorieView; bind casts the found view to this class, so a
     * different view class under this id makes bind throw ClassCastException rather than the
     * missing-view NullPointerException.
     */
    @NonNull
    public final GuideCalorieView calorieView;
    @NonNull
    public final ConstraintLayout carbsColumn;
    @NonNull
    public final ImageView carbsIcon;
    @NonNull
    public final TextView carbsLabel;
    @NonNull
    public final TextView carbsUnit;
    @NonNull
    public final TextView carbsValue;
    @NonNull
    public final ImageView closeButton;
    @NonNull
    public final NestedScrollView contentScroll;
    @NonNull
    public final ImageView deleteButton;
    @NonNull
    public final ImageView editButton;
    @NonNull
    public final ConstraintLayout fatColumn;
    @NonNull
    public final ImageView fatIcon;
    @NonNull
    public final TextView fatLabel;
    @NonNull
    public final TextView fatUnit;
    @NonNull
    public final TextView fatValue;
    @NonNull
    public final ImageView foodDecoration;
    @NonNull
    public final FrameLayout foodFrame;
    @NonNull
    public final ImageView foodImage;
    @NonNull
    public final TextView foodName;
    @NonNull
    public final TextView metaText;
    @NonNull
    public final ImageView moreButton;
    @NonNull
    public final TextView noteText;
    @NonNull
    public final ConstraintLayout nutritionCard;
    /**
     * Kept as a plain View because bind takes it without a cast, so any view class under this id
     * is accepted; the same holds for nutritionDivider2.
     */
    @NonNull
    public final View nutritionDivider1;
    @NonNull
    public final View nutritionDivider2;
    @NonNull
    public final ConstraintLayout proteinColumn;
    @NonNull
    public final ImageView proteinIcon;
    @NonNull
    public final TextView proteinLabel;
    @NonNull
    public final TextView proteinUnit;
    @NonNull
    public final TextView proteinValue;

    private ActivityFoodDetailBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout bottomBar,
            @NonNull GuideCalorieView calorieView,
            @NonNull ConstraintLayout carbsColumn,
            @NonNull ImageView carbsIcon,
            @NonNull TextView carbsLabel,
            @NonNull TextView carbsUnit,
            @NonNull TextView carbsValue,
            @NonNull ImageView closeButton,
            @NonNull NestedScrollView contentScroll,
            @NonNull ImageView deleteButton,
            @NonNull ImageView editButton,
            @NonNull ConstraintLayout fatColumn,
            @NonNull ImageView fatIcon,
            @NonNull TextView fatLabel,
            @NonNull TextView fatUnit,
            @NonNull TextView fatValue,
            @NonNull ImageView foodDecoration,
            @NonNull FrameLayout foodFrame,
            @NonNull ImageView foodImage,
            @NonNull TextView foodName,
            @NonNull TextView metaText,
            @NonNull ImageView moreButton,
            @NonNull TextView noteText,
            @NonNull ConstraintLayout nutritionCard,
            @NonNull View nutritionDivider1,
            @NonNull View nutritionDivider2,
            @NonNull ConstraintLayout proteinColumn,
            @NonNull ImageView proteinIcon,
            @NonNull TextView proteinLabel,
            @NonNull TextView proteinUnit,
            @NonNull TextView proteinValue) {
        // Plain field assignment with no checks or copying; the order of these assignments has no
        // effect.
        this.rootView = rootView;
        this.bottomBar = bottomBar;
        this.calorieView = calorieView;
        this.carbsColumn = carbsColumn;
        this.carbsIcon = carbsIcon;
        this.carbsLabel = carbsLabel;
        this.carbsUnit = carbsUnit;
        this.carbsValue = carbsValue;
        this.closeButton = closeButton;
        this.contentScroll = contentScroll;
        this.deleteButton = deleteButton;
        this.editButton = editButton;
        this.fatColumn = fatColumn;
        this.fatIcon = fatIcon;
        this.fatLabel = fatLabel;
        this.fatUnit = fatUnit;
        this.fatValue = fatValue;
        this.foodDecoration = foodDecoration;
        this.foodFrame = foodFrame;
        this.foodImage = foodImage;
        this.foodName = foodName;
        this.metaText = metaText;
        this.moreButton = moreButton;
        this.noteText = noteText;
        this.nutritionCard = nutritionCard;
        this.nutritionDivider1 = nutritionDivider1;
        this.nutritionDivider2 = nutritionDivider2;
        this.proteinColumn = proteinColumn;
        this.proteinIcon = proteinIcon;
        this.proteinLabel = proteinLabel;
        this.proteinUnit = proteinUnit;
        this.proteinValue = proteinValue;
    }

    /**
     * Part of the ViewBinding contract; it returns the same root instance on every call.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // This is the view bind received, already cast, so it is the layout's own root and never
        // the parent passed to inflate.
        return rootView;
    }

    /**
     * Convenience form with no parent and no attachment; with a null parent the inflater has no
     * parent to resolve the root's layout parameters against.
     */
    @NonNull
    public static ActivityFoodDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with attachToParent false, which also keeps the three-argument form from
        // reaching addView on a null parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFoodDetailBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // Always inflates with attachToRoot false. LayoutInflater returns the parent instead of
        // the inflated root when it attaches, and bind needs the layout's own root, so any
        // attachment is done by hand below.
        View root = inflater.inflate(R.layout.activity_food_detail, parent, false);
        // With attachToParent true the root is added to the parent using the layout parameters
        // that inflate created for that parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // Inflation and lookup are separate steps, so bind can also be called on a view tree that
        // was inflated some other way.
        return bind(root);
    }

    @NonNull
    public static ActivityFoodDetailBinding bind(@NonNull View rootView) {
        // Always holds the id of the most recent lookup. When a break leaves the block, this is
        // the id of the view that could not be found.
        int id;
        // 任一必需视图缺失时跳出，按最后查找的 id 报错
        missingId: {
            // Lookups run in a fixed order and stop at the first miss. For example, if both
            // carbsIcon and fatIcon are absent, the break happens at carbsIcon and only carbsIcon
            // is reported.
            id = R.id.bottomBar;
            // findChildViewById searches the views under rootView by id. The cast that follows
            // fails with ClassCastException if the view found under that id is of an unrelated
            // class.
            ConstraintLayout bottomBar = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }
            id = R.id.calorieView;
            GuideCalorieView calorieView = (GuideCalorieView) ViewBindings.findChildViewById(rootView, id);
            if (calorieView == null) {
                break missingId;
            }
            id = R.id.carbsColumn;
            ConstraintLayout carbsColumn = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (carbsColumn == null) {
                break missingId;
            }
            id = R.id.carbsIcon;
            ImageView carbsIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (carbsIcon == null) {
                break missingId;
            }
            id = R.id.carbsLabel;
            TextView carbsLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (carbsLabel == null) {
                break missingId;
            }
            id = R.id.carbsUnit;
            TextView carbsUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (carbsUnit == null) {
                break missingId;
            }
            id = R.id.carbsValue;
            TextView carbsValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (carbsValue == null) {
                break missingId;
            }
            id = R.id.closeButton;
            ImageView closeButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }
            id = R.id.contentScroll;
            // The scroll container is looked up by id like any other view, even though other
            // required views may sit inside it.
            NestedScrollView contentScroll = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
            if (contentScroll == null) {
                break missingId;
            }
            id = R.id.deleteButton;
            ImageView deleteButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }
            id = R.id.editButton;
            ImageView editButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (editButton == null) {
                break missingId;
            }
            id = R.id.fatColumn;
            ConstraintLayout fatColumn = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (fatColumn == null) {
                break missingId;
            }
            id = R.id.fatIcon;
            ImageView fatIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (fatIcon == null) {
                break missingId;
            }
            id = R.id.fatLabel;
            TextView fatLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fatLabel == null) {
                break missingId;
            }
            id = R.id.fatUnit;
            TextView fatUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fatUnit == null) {
                break missingId;
            }
            id = R.id.fatValue;
            TextView fatValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fatValue == null) {
                break missingId;
            }
            id = R.id.foodDecoration;
            ImageView foodDecoration = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (foodDecoration == null) {
                break missingId;
            }
            id = R.id.foodFrame;
            // The frame and the image and decoration inside it are looked up separately by id, so
            // each must exist wherever it sits in the tree.
            FrameLayout foodFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (foodFrame == null) {
                break missingId;
            }
            id = R.id.foodImage;
            ImageView foodImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (foodImage == null) {
                break missingId;
            }
            id = R.id.foodName;
            TextView foodName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (foodName == null) {
                break missingId;
            }
            id = R.id.metaText;
            TextView metaText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (metaText == null) {
                break missingId;
            }
            id = R.id.moreButton;
            ImageView moreButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (moreButton == null) {
                break missingId;
            }
            id = R.id.noteText;
            TextView noteText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (noteText == null) {
                break missingId;
            }
            id = R.id.nutritionCard;
            ConstraintLayout nutritionCard = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (nutritionCard == null) {
                break missingId;
            }
            id = R.id.nutritionDivider1;
            // No cast is applied here, so the only thing checked is that a view with this id
            // exists.
            View nutritionDivider1 = ViewBindings.findChildViewById(rootView, id);
            if (nutritionDivider1 == null) {
                break missingId;
            }
            id = R.id.nutritionDivider2;
            View nutritionDivider2 = ViewBindings.findChildViewById(rootView, id);
            if (nutritionDivider2 == null) {
                break missingId;
            }
            id = R.id.proteinColumn;
            ConstraintLayout proteinColumn = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (proteinColumn == null) {
                break missingId;
            }
            id = R.id.proteinIcon;
            ImageView proteinIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (proteinIcon == null) {
                break missingId;
            }
            id = R.id.proteinLabel;
            TextView proteinLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (proteinLabel == null) {
                break missingId;
            }
            id = R.id.proteinUnit;
            TextView proteinUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (proteinUnit == null) {
                break missingId;
            }
            // Last lookup; reaching the return below means all the required views were found.
            id = R.id.proteinValue;
            TextView proteinValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (proteinValue == null) {
                break missingId;
            }
            // rootView is cast to ConstraintLayout only after every child lookup has succeeded. A
            // root of another class therefore causes ClassCastException here, not the missing-view
            // error.
            return new ActivityFoodDetailBinding((ConstraintLayout) rootView, bottomBar, calorieView, carbsColumn,
                    carbsIcon, carbsLabel, carbsUnit, carbsValue, closeButton, contentScroll, deleteButton, editButton,
                    fatColumn, fatIcon, fatLabel, fatUnit, fatValue, foodDecoration, foodFrame, foodImage, foodName,
                    metaText, moreButton, noteText, nutritionCard, nutritionDivider1, nutritionDivider2, proteinColumn,
                    proteinIcon, proteinLabel, proteinUnit, proteinValue);
        }
        // Reached only through a break, with id set to the first view that was not found.
        // getResourceName turns the int id into its full resource name for the message.
        String resourceName = rootView.getResources().getResourceName(id);
        // NullPointerException is thrown with the resource name appended, so a mismatched layout
        // fails fast at bind time and never yields a half-filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
