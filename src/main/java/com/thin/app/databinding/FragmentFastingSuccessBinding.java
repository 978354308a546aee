/*
 * Binds the views of the fasting success layout to typed fields for direct access. inflate creates
 * the layout and hands it to bind, which looks up eleven children by ID in order and takes the
 * root itself as successRoot. The immutable object is built only after every lookup succeeds. A
 * missing child ends the lookups and raises an exception naming its ID, so no partly filled
 * binding is ever returned.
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

public final class FragmentFastingSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeSuccess;

  @NonNull
  public final LinearLayout successAdvice;

  @NonNull
  public final TextView successBody;

  @NonNull
  public final TextView successDuration;

  @NonNull
  public final TextView successHistory;

  @NonNull
  public final ImageView successIllustration;

  @NonNull
  public final LinearLayout successMetrics;

  @NonNull
  public final TextView successPlan;

  @NonNull
  public final TextView successRate;

  /**
   * Always the same object as rootView, because bind uses the root view itself here instead of
   * searching its children.
   */
  @NonNull
  public final LinearLayout successRoot;

  @NonNull
  public final TextView successSave;

  @NonNull
  public final ImageView successShare;

  private FragmentFastingSuccessBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView closeSuccess, @NonNull LinearLayout successAdvice,
      @NonNull TextView successBody, @NonNull TextView successDuration,
      @NonNull TextView successHistory, @NonNull ImageView successIllustration,
      @NonNull LinearLayout successMetrics, @NonNull TextView successPlan,
      @NonNull TextView successRate, @NonNull LinearLayout successRoot,
      @NonNull TextView successSave, @NonNull ImageView successShare) {
    this.rootView = rootView;
    this.closeSuccess = closeSuccess;
    this.successAdvice = successAdvice;
    this.successBody = successBody;
    this.successDuration = successDuration;
    this.successHistory = successHistory;
    this.successIllustration = successIllustration;
    this.successMetrics = successMetrics;
    this.successPlan = successPlan;
    this.successRate = successRate;
    this.successRoot = successRoot;
    this.successSave = successSave;
    this.successShare = successShare;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFastingSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no container layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFastingSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout parameters; attaching happens by hand so bind always gets the
    // inflated root. Attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_fasting_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFastingSuccessBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so the exception after the block can name the child
    // that was not found.
    int id;
    // Any null lookup breaks out of this block, skipping construction. Because lookups run in
    // order, only the earliest missing child is reported.
    missingId: {
      id = R.id.closeSuccess;
      ImageView closeSuccess = ViewBindings.findChildViewById(rootView, id);
      if (closeSuccess == null) {
        break missingId;
      }

      id = R.id.successAdvice;
      LinearLayout successAdvice = ViewBindings.findChildViewById(rootView, id);
      if (successAdvice == null) {
        break missingId;
      }

      id = R.id.successBody;
      TextView successBody = ViewBindings.findChildViewById(rootView, id);
      if (successBody == null) {
        break missingId;
      }

      id = R.id.successDuration;
      TextView successDuration = ViewBindings.findChildViewById(rootView, id);
      if (successDuration == null) {
        break missingId;
      }

      id = R.id.successHistory;
      TextView successHistory = ViewBindings.findChildViewById(rootView, id);
      if (successHistory == null) {
        break missingId;
      }

      id = R.id.successIllustration;
      ImageView successIllustration = ViewBindings.findChildViewById(rootView, id);
      if (successIllustration == null) {
        break missingId;
      }

      id = R.id.successMetrics;
      LinearLayout successMetrics = ViewBindings.findChildViewById(rootView, id);
      if (successMetrics == null) {
        break missingId;
      }

      id = R.id.successPlan;
      TextView successPlan = ViewBindings.findChildViewById(rootView, id);
      if (successPlan == null) {
        break missingId;
      }

      id = R.id.successRate;
      TextView successRate = ViewBindings.findChildViewById(rootView, id);
      if (successRate == null) {
        break missingId;
      }

      // Taken directly from the root rather than looked up among its children. The cast sits
      // partway through the sequence, so a root that is not a LinearLayout fails here with
      // ClassCastException before successSave and successShare are checked.
      LinearLayout successRoot = (LinearLayout) rootView;

      id = R.id.successSave;
      TextView successSave = ViewBindings.findChildViewById(rootView, id);
      if (successSave == null) {
        break missingId;
      }

      id = R.id.successShare;
      ImageView successShare = ViewBindings.findChildViewById(rootView, id);
      if (successShare == null) {
        break missingId;
      }

      // rootView and successRoot are passed as the same LinearLayout, so getRoot and successRoot
      // refer to one view.
      return new FragmentFastingSuccessBinding((LinearLayout) rootView, closeSuccess, successAdvice,
          successBody, successDuration, successHistory, successIllustration, successMetrics,
          successPlan, successRate, successRoot, successSave, successShare);
    }
    // Converts the remembered ID to its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
