/*
 * Binds dialog_privacy_policy: a LinearLayout root with an agree TextView, a disagree TextView and
 * a TextView for the policy text. inflate produces the view tree and bind resolves the three
 * children in the order agree, disagree, content before building the binding. The first ID not
 * found ends the lookup and is reported in a NullPointerException. All fields are final and fixed
 * at construction, so a binding never points at a different view later.
 */
package com.thin.app.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.core.ui.R;

@SuppressWarnings("all")
public final class DialogPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView agreeButton;

  @NonNull
  public final TextView disagreeButton;

  @NonNull
  public final TextView privacyContent;

  private DialogPrivacyPolicyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView agreeButton, @NonNull TextView disagreeButton,
      @NonNull TextView privacyContent) {
    this.rootView = rootView;
    this.agreeButton = agreeButton;
    this.disagreeButton = disagreeButton;
    this.privacyContent = privacyContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout attributes are not turned into LayoutParams, so a dialog
    // window or caller decides its size.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root, not parent, reaches bind, because attaching is done separately by
    // addView.
    View root = inflater.inflate(R.layout.dialog_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacyPolicyBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so breaking out of this block leaves the failed ID for
    // the error path after it.
    missingId: {
      id = R.id.agreeButton;
      TextView agreeButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeButton == null) {
        break missingId;
      }

      id = R.id.disagreeButton;
      TextView disagreeButton = ViewBindings.findChildViewById(rootView, id);
      if (disagreeButton == null) {
        break missingId;
      }

      id = R.id.privacyContent;
      TextView privacyContent = ViewBindings.findChildViewById(rootView, id);
      if (privacyContent == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed. The cast assumes the layout root is a
      // LinearLayout and throws ClassCastException otherwise.
      return new DialogPrivacyPolicyBinding((LinearLayout) rootView, agreeButton, disagreeButton,
          privacyContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
