// Stand-in for NetEase Yidun one-click login's token listener (the carrier sign-in SDK is served by no registry this build can use).
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginTokenListener {

    public abstract void onGetTokenSuccess(String token, String accessCode);

    public abstract void onGetTokenError(String token, String message);

    /** The user left the carrier's authorisation page. */
    public void onCancelGetToken() {
    }
}
