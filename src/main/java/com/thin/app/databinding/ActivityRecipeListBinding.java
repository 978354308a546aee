/*
 * Binds the recipe list screen's layout to nine typed view references on a ConstraintLayout root.
 * The inflate overloads inflate the layout without letting the inflater attach it, then hand the
 * root to bind. Bind checks each required id in turn and either builds the binding or throws an
 * exception that names the first missing id.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class ActivityRecipeListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView bannerImage;

  /**
   * Typed as plain View, so any widget under this id passes the lookup, and callers must cast
   * before using type-specific methods.
   */
  @NonNull
  public final View customRecipeButton;

  @NonNull
  public final TextView customTab;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final TextView popularTab;

  @NonNull
  public final LinearLayout recipeList;

  @NonNull
  public final NestedScrollView recipeScroll;

  @NonNull
  public final LinearLayout tabRow;

  /**
   * Private; bind is the only caller and supplies every view already checked for null, in field
   * order.
   */
  private ActivityRecipeListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull ImageView bannerImage,
      @NonNull View customRecipeButton, @NonNull TextView customTab, @NonNull TextView pageTitle,
      @NonNull TextView popularTab, @NonNull LinearLayout recipeList,
      @NonNull NestedScrollView recipeScroll, @NonNull LinearLayout tabRow) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bannerImage = bannerImage;
    this.customRecipeButton = customRecipeButton;
    this.customTab = customTab;
    this.pageTitle = pageTitle;
    this.popularTab = popularTab;
    this.recipeList = recipeList;
    this.recipeScroll = recipeScroll;
    this.tabRow = tabRow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecipeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater while still supplying parent gives the root layout params for
   * that container without attaching it; the manual addView then keeps root as the layout's own
   * top view. With attachToParent true, parent must be non-null or addView throws.
   */
  @NonNull
  public static ActivityRecipeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_recipe_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecipeListBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks here with id set to that view's id, so the thrown message reports
    // the first absent view in this sequence; a later missing view stays unreported until the
    // earlier one is present.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bannerImage;
      ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.customRecipeButton;
      View customRecipeButton = ViewBindings.findChildViewById(rootView, id);
      if (customRecipeButton == null) {
        break missingId;
      }

      id = R.id.customTab;
      TextView customTab = ViewBindings.findChildViewById(rootView, id);
      if (customTab == null) {
        break missingId;
      }

      id = R.id.pageTitle;
      TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      id = R.id.popularTab;
      TextView popularTab = ViewBindings.findChildViewById(rootView, id);
      if (popularTab == null) {
        break missingId;
      }

      id = R.id.recipeList;
      LinearLayout recipeList = ViewBindings.findChildViewById(rootView, id);
      if (recipeList == null) {
        break missingId;
      }

      id = R.id.recipeScroll;
      NestedScrollView recipeScroll = ViewBindings.findChildViewById(rootView, id);
      if (recipeScroll == null) {
        break missingId;
      }

      id = R.id.tabRow;
      LinearLayout tabRow = ViewBindings.findChildViewById(rootView, id);
      if (tabRow == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a ConstraintLayout, even after
      // every child lookup has succeeded.
      return new ActivityRecipeListBinding((ConstraintLayout) rootView, backButton, bannerImage,
          customRecipeButton, customTab, pageTitle, popularTab, recipeList, recipeScroll, tabRow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
