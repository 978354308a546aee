// Stand-in for the WeChat open SDK (see modelbase/BaseReq.java). As the SDK does, it talks to the
// WeChat app on the device: a request is only sent when WeChat (com.tencent.mm) is installed, and
// is then handed to WeChat's entry activity; nothing here pays or answers for WeChat. WeChat's answer
// comes back as an intent to the app's wxapi entry activity, which handleIntent reads.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final int COMMAND_PAY = 5;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext());
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) { this.context = context; }

        @Override
        public boolean registerApp(String appId) { return isWXAppInstalled(); }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq request) {
            if (request == null || !request.checkArgs() || !isWXAppInstalled()) return false;
            Bundle bundle = new Bundle();
            request.toBundle(bundle);
            Intent intent = new Intent().setComponent(new ComponentName(WECHAT_PACKAGE, WECHAT_PACKAGE + ".plugin.base.stub.WXEntryActivity"))
                    .putExtras(bundle)
                    .putExtra("_mmessage_appPackage", context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || handler == null || extras.getInt("_wxapi_command_type", 0) != COMMAND_PAY) return false;
            handler.onResp(new PayResp(extras));
            return true;
        }
    }
}
