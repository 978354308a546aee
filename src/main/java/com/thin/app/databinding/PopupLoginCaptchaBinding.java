/*
 * Binds the login captcha popup: a FrameLayout root holding one WebView, which bind finds by id
 * before the private constructor runs. A missing WebView raises a NullPointerException naming its
 * id, and a root that is not a FrameLayout fails the cast.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupLoginCaptchaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Only holds the WebView; no settings or content are applied to it here.
   */
  @NonNull
  public final WebView captchaWebView;

  private PopupLoginCaptchaBinding(@NonNull FrameLayout rootView, @NonNull WebView captchaWebView) {
    this.rootView = rootView;
    this.captchaWebView = captchaWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupLoginCaptchaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupLoginCaptchaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_login_captcha, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupLoginCaptchaBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // With a single lookup, any failure always reports the captchaWebView id.
      id = R.id.captchaWebView;
      WebView captchaWebView = ViewBindings.findChildViewById(rootView, id);
      if (captchaWebView == null) {
        break missingId;
      }

      // The cast runs only after the WebView is found, so a wrong root type shows up as
      // ClassCastException, not as a missing-view error.
      return new PopupLoginCaptchaBinding((FrameLayout) rootView, captchaWebView);
    }
    // The message ends with the full resource name of captchaWebView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
