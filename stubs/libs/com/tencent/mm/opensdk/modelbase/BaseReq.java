// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk:wechat-sdk-android): the served AAR's
// bytecode fails the JVM verifier under Robolectric (VerifyError in its Log class on createWXAPI).
// A request to WeChat, carried as the SDK's bundle.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
        bundle.putString("_wxapi_basereq_openid", openId);
    }
}
