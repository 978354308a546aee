// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android, served): under Robolectric the
// served payV2 reads the test clock for its repeat-request guard (answering 5000) and otherwise calls
// Alipay's gateway over the network before it would open its cashier page and wait for it. There is no
// Alipay app or cashier here, so no order can be paid: payV2 answers at once as the served SDK does when it
// cannot reach Alipay (resultStatus 4000), and the order stays unpaid.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) { }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "系统繁忙，请稍后再试");
        result.put("result", "");
        return result;
    }
}
