// Stand-in for NetEase Yidun one-click login (the carrier sign-in SDK is served by no registry this build can use):
// there is no carrier gateway here, so every prefetch and token request fails at once and no token is ever issued.
package com.netease.nis.quicklogin;

import android.content.Context;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public final class QuickLogin {
    private static final String UNAVAILABLE = "One-click login is not available on this device";
    private static final QuickLogin INSTANCE = new QuickLogin();

    private QuickLogin() {
    }

    public static QuickLogin getInstance() {
        return INSTANCE;
    }

    /** Accepts the business id; there is nothing to connect to. */
    public void init(Context context, String businessId) {
    }

    /** Answers through onGetMobileNumberError: no masked number can be fetched. */
    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        listener.onGetMobileNumberError(null, UNAVAILABLE);
    }

    /** Answers through onGetTokenError without opening an authorisation page. */
    public void onePass(QuickLoginTokenListener listener) {
        listener.onGetTokenError(null, UNAVAILABLE);
    }

    /** Closes the authorisation page; none is ever open. */
    public void quitActivity() {
    }
}
