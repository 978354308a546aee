/*
 * Receives WeChat payment callbacks: every launch or new intent goes to the WeChat API from
 * PaymentManager, which calls onResp back, and the error code and message are passed to
 * PaymentManager before the activity closes.
 */
package com.thin.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.thin.app.core.payment.PaymentManager

/**
 * 微信支付回调入口。
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PaymentManager.wechatApi(this).handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads see this newest one.
        setIntent(intent)
        PaymentManager.wechatApi(this).handleIntent(intent, this)
    }

    override fun onReq(request: BaseReq?) {}

    override fun onResp(response: BaseResp) {
        PaymentManager.dispatchWechatResult(response.errCode, response.errStr)
        // No content view is set, so the activity closes once the result is passed on.
        finish()
    }
}
