/*
 * Gives typed access to the views of the activity_manual_food layout: a form with text inputs, an
 * image area, a unit row and a record button inside a scrolling container. inflate turns the
 * layout resource into views and passes the root to bind. bind resolves fifteen ids in
 * alphabetical order and either returns a fully populated binding or throws for the first missing
 * id. All fields are fixed at construction, so a binding always describes one specific inflated
 * tree.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.thin.app.R;

/** ViewBinding for the activity_manual_food layout. */
public final class ActivityManualFoodBinding implements ViewBinding {
    /**
     * Private root, exposed through getRoot; bind requires it to be a ConstraintLayout.
     */
    @NonNull private final ConstraintLayout rootView;

    /**
     * Public, final and non-null after bind; code that reads these fields needs no null checks.
     */
    @NonNull public final ImageView backButton;
    /**
     * The five nutrition and portion inputs and nameInput are all EditText, so their text is read
     * from the views directly; this class stores no values of its own.
     */
    @NonNull public final EditText caloriesInput;
    @NonNull public final EditText carbsInput;
    @NonNull public final EditText fatInput;
    @NonNull public final ImageView foodImage;
    /**
     * A NestedScrollView is held here, so the layout's scrolling container must keep that exact
     * type or bind fails with a ClassCastException.
     */
    @NonNull public final NestedScrollView formScroll;
    @NonNull public final FrameLayout imageButton;
    @NonNull public final EditText nameInput;
    @NonNull public final EditText portionInput;
    @NonNull public final EditText proteinInput;
    /**
     * recordButton and titleText are typed as TextView, so any view under those ids must be a
     * TextView or a subclass of it.
     */
    @NonNull public final TextView recordButton;
    @NonNull public final TextView titleText;
    @NonNull public final LinearLayout unitRow;
    @NonNull public final TextView unitValue;
    @NonNull public final LinearLayout uploadPlaceholder;

    /**
     * Only bind calls this constructor, after every lookup has succeeded; arguments are stored as
     * given, in the same order as the fields.
     */
    private ActivityManualFoodBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView backButton,
            @NonNull EditText caloriesInput,
            @NonNull EditText carbsInput,
            @NonNull EditText fatInput,
            @NonNull ImageView foodImage,
            @NonNull NestedScrollView formScroll,
            @NonNull FrameLayout imageButton,
            @NonNull EditText nameInput,
            @NonNull EditText portionInput,
            @NonNull EditText proteinInput,
            @NonNull TextView recordButton,
            @NonNull TextView titleText,
            @NonNull LinearLayout unitRow,
            @NonNull TextView unitValue,
            @NonNull LinearLayout uploadPlaceholder) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.caloriesInput = caloriesInput;
        this.carbsInput = carbsInput;
        this.fatInput = fatInput;
        this.foodImage = foodImage;
        this.formScroll = formScroll;
        this.imageButton = imageButton;
        this.nameInput = nameInput;
        this.portionInput = portionInput;
        this.proteinInput = proteinInput;
        this.recordButton = recordButton;
        this.titleText = titleText;
        this.unitRow = unitRow;
        this.unitValue = unitValue;
        this.uploadPlaceholder = uploadPlaceholder;
    }

    /**
     * The same ConstraintLayout on every call; this is the view to show or attach.
     */
    @Override @NonNull public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, layout params declared on the XML root are not applied against any
     * container.
     */
    @NonNull public static ActivityManualFoodBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull public static ActivityManualFoodBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets LayoutInflater size the root for that parent
        // without adding it. The attach is then done on the next line, which needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_manual_food, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Works on any tree built from activity_manual_food, whether made by inflate or by other code.
     */
    @NonNull public static ActivityManualFoodBinding bind(@NonNull View rootView) {
        int id;
        // On any failed lookup, control leaves the block early and id keeps the missing id. For
        // example, if only unitValue is absent, the first thirteen lookups succeed and the
        // exception names unitValue.
        missingId: {
        id = R.id.backButton;
        // Each lookup's result type is inferred from its variable, so a view with the right id but
        // the wrong class fails with a ClassCastException here, not with the missing-view
        // exception.
        ImageView backButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (backButton == null) break missingId;
        id = R.id.caloriesInput;
        EditText caloriesInput = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (caloriesInput == null) break missingId;
        id = R.id.carbsInput;
        EditText carbsInput = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (carbsInput == null) break missingId;
        id = R.id.fatInput;
        EditText fatInput = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (fatInput == null) break missingId;
        id = R.id.foodImage;
        ImageView foodImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (foodImage == null) break missingId;
        id = R.id.formScroll;
        NestedScrollView formScroll = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (formScroll == null) break missingId;
        id = R.id.imageButton;
        FrameLayout imageButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (imageButton == null) break missingId;
        id = R.id.nameInput;
        EditText nameInput = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (nameInput == null) break missingId;
        id = R.id.portionInput;
        EditText portionInput = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (portionInput == null) break missingId;
        id = R.id.proteinInput;
        EditText proteinInput = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (proteinInput == null) break missingId;
        id = R.id.recordButton;
        TextView recordButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (recordButton == null) break missingId;
        id = R.id.titleText;
        TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) break missingId;
        id = R.id.unitRow;
        LinearLayout unitRow = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (unitRow == null) break missingId;
        id = R.id.unitValue;
        TextView unitValue = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (unitValue == null) break missingId;
        id = R.id.uploadPlaceholder;
        // uploadPlaceholder is checked last; it is required just like the others, so layout
        // variants must contain it too.
        LinearLayout uploadPlaceholder = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (uploadPlaceholder == null) break missingId;

        // All fifteen references are non-null at this point; the root cast throws if the layout
        // root is not a ConstraintLayout.
        return new ActivityManualFoodBinding((ConstraintLayout) rootView, backButton, caloriesInput, carbsInput, fatInput, foodImage, formScroll, imageButton, nameInput, portionInput, proteinInput, recordButton, titleText, unitRow, unitValue, uploadPlaceholder);
        }
        // getResourceName gives a readable name such as the package-qualified id, which makes the
        // failure easy to trace back to the layout.
        String missingViewId = rootView.getResources().getResourceName(id);
        // Each bind call fails as a whole; callers never get an object with some views missing.
        throw new NullPointerException("Missing required view with ID: ".concat(missingViewId));
    }
}
