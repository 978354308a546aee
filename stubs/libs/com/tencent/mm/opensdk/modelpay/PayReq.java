// Stand-in for the WeChat open SDK (see modelbase/BaseReq.java): a WeChat Pay request.
package com.tencent.mm.opensdk.modelpay;

import android.os.Bundle;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() { return 5; }

    @Override
    public boolean checkArgs() {
        // A field holding only whitespace fails this check, unlike the SDK's PayReq, which rejects
        // only null or empty fields.
        return notBlank(appId) && notBlank(partnerId) && notBlank(prepayId) && notBlank(nonceStr)
                && notBlank(timeStamp) && notBlank(packageValue) && notBlank(sign);
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("_wxapi_payreq_appid", appId);
        bundle.putString("_wxapi_payreq_partnerid", partnerId);
        bundle.putString("_wxapi_payreq_prepayid", prepayId);
        bundle.putString("_wxapi_payreq_noncestr", nonceStr);
        bundle.putString("_wxapi_payreq_timestamp", timeStamp);
        bundle.putString("_wxapi_payreq_packagevalue", packageValue);
        bundle.putString("_wxapi_payreq_sign", sign);
    }

    private static boolean notBlank(String s) { return s != null && !s.trim().isEmpty(); }
}
