/*
 * Binds the recharge feature row from item_recharge_feature, giving direct access to its icon
 * ImageView and text TextView under a LinearLayout root. inflate produces the row and hands it to
 * bind. bind requires both views and otherwise throws naming the first one absent.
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

public final class ItemRechargeFeatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView featureIcon;

  @NonNull
  public final TextView featureText;

  private ItemRechargeFeatureBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView featureIcon, @NonNull TextView featureText) {
    this.rootView = rootView;
    this.featureIcon = featureIcon;
    this.featureText = featureText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRechargeFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row comes back unattached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRechargeFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so inflate returns the row root; the optional parent just provides layout
    // params.
    View root = inflater.inflate(R.layout.item_recharge_feature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRechargeFeatureBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.featureIcon;
      ImageView featureIcon = ViewBindings.findChildViewById(rootView, id);
      if (featureIcon == null) {
        break missingId;
      }

      id = R.id.featureText;
      // Runs only once featureIcon exists, so if both are missing the error names featureIcon.
      TextView featureText = ViewBindings.findChildViewById(rootView, id);
      if (featureText == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a LinearLayout.
      return new ItemRechargeFeatureBinding((LinearLayout) rootView, featureIcon, featureText);
    }
    // Converts the failed id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
