/*
 * Holds direct references to the views of the diet diary drafts screen, so callers can reach them
 * without repeated lookups. A caller either uses inflate, which builds the layout and passes its
 * root to bind, or calls bind on a root that is already inflated. bind resolves every child by ID
 * in a fixed order and throws as soon as one is absent, so a returned instance always has every
 * field set. All fields are final and are assigned once in the private constructor.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class ActivityDietDiaryDraftsBinding implements ViewBinding {
  /**
   * The layout root, exposed through getRoot; it is the same object that was passed to bind, cast
   * to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actionPanel;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView deleteButton;

  @NonNull
  public final RecyclerView draftList;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout infoRow;

  @NonNull
  public final ImageView manageButton;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances only come from bind, which has already rejected any null view.
   */
  private ActivityDietDiaryDraftsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actionPanel, @NonNull ImageView backButton,
      @NonNull TextView cancelButton, @NonNull TextView deleteButton,
      @NonNull RecyclerView draftList, @NonNull TextView emptyText, @NonNull LinearLayout infoRow,
      @NonNull ImageView manageButton, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.actionPanel = actionPanel;
    this.backButton = backButton;
    this.cancelButton = cancelButton;
    this.deleteButton = deleteButton;
    this.draftList = draftList;
    this.emptyText = emptyText;
    this.infoRow = infoRow;
    this.manageButton = manageButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDietDiaryDraftsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDietDiaryDraftsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters can be built for it; attaching is
    // always left to the next step, which calls addView itself.
    View root = inflater.inflate(R.layout.activity_diet_diary_drafts, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDietDiaryDraftsBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one leaves the block and is reported.
    int id;
    // id is written before each lookup, so on a break it holds the ID that failed. For example, if
    // actionPanel and backButton are found but cancelButton is not, id is R.id.cancelButton when
    // the block exits, and later views are never searched.
    missingId: {
      id = R.id.actionPanel;
      LinearLayout actionPanel = ViewBindings.findChildViewById(rootView, id);
      if (actionPanel == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      TextView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.draftList;
      RecyclerView draftList = ViewBindings.findChildViewById(rootView, id);
      if (draftList == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.infoRow;
      LinearLayout infoRow = ViewBindings.findChildViewById(rootView, id);
      if (infoRow == null) {
        break missingId;
      }

      id = R.id.manageButton;
      ImageView manageButton = ViewBindings.findChildViewById(rootView, id);
      if (manageButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast throws ClassCastException if the
      // given root is not a ConstraintLayout.
      return new ActivityDietDiaryDraftsBinding((ConstraintLayout) rootView, actionPanel,
          backButton, cancelButton, deleteButton, draftList, emptyText, infoRow, manageButton,
          titleText);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message names
    // the missing view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
