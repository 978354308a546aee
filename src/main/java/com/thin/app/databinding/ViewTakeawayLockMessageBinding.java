/*
 * Gives typed access to the four child views of the view_takeaway_lock_message layout, whose root
 * is a LinearLayout. Callers get an instance from inflate, which builds the layout and passes its
 * root to bind, or from bind on a view that is already inflated. bind looks up every child by id
 * and either returns a complete binding or throws, so no field of a built instance is ever null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class ViewTakeawayLockMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lockChallengeDescription;

  @NonNull
  public final TextView lockDescription;

  @NonNull
  public final ImageView lockIllustration;

  @NonNull
  public final TextView lockTitle;

  private ViewTakeawayLockMessageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView lockChallengeDescription, @NonNull TextView lockDescription,
      @NonNull ImageView lockIllustration, @NonNull TextView lockTitle) {
    this.rootView = rootView;
    this.lockChallengeDescription = lockChallengeDescription;
    this.lockDescription = lockDescription;
    this.lockIllustration = lockIllustration;
    this.lockTitle = lockTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTakeawayLockMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means the root's layout_ attributes are not turned into
    // LayoutParams; the caller must supply them when adding the root somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTakeawayLockMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned View is the layout's own root rather than
    // the parent. The parent is still passed so the root gets LayoutParams built from it. When
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.view_takeaway_lock_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTakeawayLockMessageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each search, so a break leaves it holding the id of the first view not
    // found. The lookup order decides which view is reported when several are absent.
    missingId: {
      id = R.id.lockChallengeDescription;
      TextView lockChallengeDescription = ViewBindings.findChildViewById(rootView, id);
      if (lockChallengeDescription == null) {
        break missingId;
      }

      id = R.id.lockDescription;
      TextView lockDescription = ViewBindings.findChildViewById(rootView, id);
      if (lockDescription == null) {
        break missingId;
      }

      id = R.id.lockIllustration;
      ImageView lockIllustration = ViewBindings.findChildViewById(rootView, id);
      if (lockIllustration == null) {
        break missingId;
      }

      id = R.id.lockTitle;
      TextView lockTitle = ViewBindings.findChildViewById(rootView, id);
      if (lockTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException here, after
      // all four children were found.
      return new ViewTakeawayLockMessageBinding((LinearLayout) rootView, lockChallengeDescription,
          lockDescription, lockIllustration, lockTitle);
    }
    // getResourceName returns a name of the form package:id/entry, so the exception message names
    // the missing view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
