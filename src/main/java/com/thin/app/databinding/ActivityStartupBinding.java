/*
 * Binds the startup screen's layout, whose root is a FrameLayout, to seven typed views. Callers
 * either inflate the layout through inflate, which always routes through bind, or call bind on a
 * view tree they already have. Bind fails fast with a NullPointerException naming the first
 * required id it cannot find.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class ActivityStartupBinding implements ViewBinding {
  /**
   * getRoot() returns this same FrameLayout, narrowed from View, so callers can use the root
   * without a cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final ImageView splashBg;

  @NonNull
  public final FrameLayout splashCenter;

  @NonNull
  public final ImageView splashCenterImage;

  @NonNull
  public final LinearLayout statusContainer;

  @NonNull
  public final TextView statusText;

  /**
   * Only bind constructs instances, so every field refers to a view found under the root at bind
   * time.
   */
  private ActivityStartupBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progress,
      @NonNull Button retryButton, @NonNull ImageView splashBg, @NonNull FrameLayout splashCenter,
      @NonNull ImageView splashCenterImage, @NonNull LinearLayout statusContainer,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.progress = progress;
    this.retryButton = retryButton;
    this.splashBg = splashBg;
    this.splashCenter = splashCenter;
    this.splashCenterImage = splashCenterImage;
    this.statusContainer = statusContainer;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attaching forced off and adds the root itself when asked, so the returned
   * binding always wraps the layout root; a null parent with attachToParent true fails at addView.
   */
  @NonNull
  public static ActivityStartupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_startup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartupBinding bind(@NonNull View rootView) {
    // Records the id being checked, so the message after the labeled block names the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.splashBg;
      ImageView splashBg = ViewBindings.findChildViewById(rootView, id);
      if (splashBg == null) {
        break missingId;
      }

      id = R.id.splashCenter;
      FrameLayout splashCenter = ViewBindings.findChildViewById(rootView, id);
      if (splashCenter == null) {
        break missingId;
      }

      id = R.id.splashCenterImage;
      ImageView splashCenterImage = ViewBindings.findChildViewById(rootView, id);
      if (splashCenterImage == null) {
        break missingId;
      }

      id = R.id.statusContainer;
      LinearLayout statusContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusContainer == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // All seven lookups succeeded; the cast to FrameLayout throws ClassCastException if rootView
      // has a different type.
      return new ActivityStartupBinding((FrameLayout) rootView, progress, retryButton, splashBg,
          splashCenter, splashCenterImage, statusContainer, statusText);
    }
    // getResourceName gives the id's resource name for the message instead of the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
