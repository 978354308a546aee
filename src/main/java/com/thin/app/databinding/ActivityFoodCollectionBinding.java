/*
 * Binds the food collection screen's layout in the same way: inflate builds the tree from
 * R.layout.activity_food_collection and hands its root to bind. bind looks up sixteen required
 * descendants by id in a fixed order and fails on the first one that is absent. The resulting
 * object holds only final references into that tree and configures none of the views. Listeners,
 * adapters and text are left to whoever owns the binding.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

/**
 * The layout has no optional views, so a single missing id makes bind throw rather than return a
 * partly filled binding.
 */
public final class ActivityFoodCollectionBinding implements ViewBinding {
  /**
   * This is the only private field. getRoot returns it typed as ConstraintLayout, which is why
   * bind casts its argument.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addButton;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final LinearLayout bottomBar;

  /**
   * Neither this list nor foodList gets an adapter here; supplying one is left to the caller.
   */
  @NonNull
  public final RecyclerView categoryList;

  @NonNull
  public final TextView customButton;

  @NonNull
  public final TextView emptyAddButton;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView foodList;

  @NonNull
  public final TextView mealButton;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageView searchButton;

  @NonNull
  public final ConstraintLayout searchContainer;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final LinearLayout selectedButton;

  @NonNull
  public final TextView selectedText;

  /**
   * Only bind calls this, after every argument has been checked for null.
   */
  private ActivityFoodCollectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addButton, @NonNull ImageView backButton, @NonNull LinearLayout bottomBar,
      @NonNull RecyclerView categoryList, @NonNull TextView customButton,
      @NonNull TextView emptyAddButton, @NonNull LinearLayout emptyState,
      @NonNull TextView emptyText, @NonNull RecyclerView foodList, @NonNull TextView mealButton,
      @NonNull ProgressBar progress, @NonNull ImageView searchButton,
      @NonNull ConstraintLayout searchContainer, @NonNull EditText searchInput,
      @NonNull LinearLayout selectedButton, @NonNull TextView selectedText) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.backButton = backButton;
    this.bottomBar = bottomBar;
    this.categoryList = categoryList;
    this.customButton = customButton;
    this.emptyAddButton = emptyAddButton;
    this.emptyState = emptyState;
    this.emptyText = emptyText;
    this.foodList = foodList;
    this.mealButton = mealButton;
    this.progress = progress;
    this.searchButton = searchButton;
    this.searchContainer = searchContainer;
    this.searchInput = searchInput;
    this.selectedButton = selectedButton;
    this.selectedText = selectedText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFoodCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    // This convenience form passes no parent, so the returned root is detached and has no layout
    // parameters derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFoodCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so inflate returns the layout root itself for
    // bind. The parent, when given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_food_collection, parent, false);
    if (attachToParent) {
      // A true flag combined with a null parent fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFoodCollectionBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // On any miss, control leaves the block with id set to the id of the lookup that failed. Only
    // a complete set of matches reaches the return inside the block.
    missingId: {
      id = R.id.addButton;
      TextView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.categoryList;
      RecyclerView categoryList = ViewBindings.findChildViewById(rootView, id);
      if (categoryList == null) {
        break missingId;
      }

      id = R.id.customButton;
      TextView customButton = ViewBindings.findChildViewById(rootView, id);
      if (customButton == null) {
        break missingId;
      }

      id = R.id.emptyAddButton;
      TextView emptyAddButton = ViewBindings.findChildViewById(rootView, id);
      if (emptyAddButton == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.foodList;
      RecyclerView foodList = ViewBindings.findChildViewById(rootView, id);
      if (foodList == null) {
        break missingId;
      }

      id = R.id.mealButton;
      TextView mealButton = ViewBindings.findChildViewById(rootView, id);
      if (mealButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.searchButton;
      ImageView searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.searchContainer;
      ConstraintLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      // findChildViewById casts to the declared type, so a view with this id that is not an
      // EditText fails with ClassCastException rather than being reported as missing.
      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.selectedButton;
      LinearLayout selectedButton = ViewBindings.findChildViewById(rootView, id);
      if (selectedButton == null) {
        break missingId;
      }

      id = R.id.selectedText;
      TextView selectedText = ViewBindings.findChildViewById(rootView, id);
      if (selectedText == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order exactly. Many neighbours share
      // a type, such as the TextViews, so a swap would still compile but bind the wrong views.
      return new ActivityFoodCollectionBinding((ConstraintLayout) rootView, addButton, backButton,
          bottomBar, categoryList, customButton, emptyAddButton, emptyState, emptyText, foodList,
          mealButton, progress, searchButton, searchContainer, searchInput, selectedButton,
          selectedText);
    }
    // For example, if progress were absent, id would hold R.id.progress here and the message would
    // end with its full name, of the form package:id/progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
