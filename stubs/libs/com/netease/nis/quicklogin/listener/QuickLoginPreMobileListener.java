// Stand-in for NetEase Yidun one-click login's prefetch listener (the carrier sign-in SDK is served by no registry this build can use).
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginPreMobileListener {

    public abstract void onGetMobileNumberSuccess(String token, String mobileNumber);

    public abstract void onGetMobileNumberError(String token, String message);
}
