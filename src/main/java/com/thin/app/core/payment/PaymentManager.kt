/*
 * Starts Alipay or WeChat payments and turns each outcome into a PaymentResult that is returned
 * and also published on PaymentResultBus. Alipay gives a final status from pay, while WeChat
 * returns Pending and its real outcome must be passed to dispatchWechatResult later. The WeChat
 * app id is shared state that wechatApi reads.
 */
package com.thin.app.core.payment

import android.app.Activity
import android.content.Context
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PaymentManager {
    /**
     * Volatile so that an id written by configure or by a WeChat order is seen by wechatApi on any
     * thread.
     */
    @Volatile
    private var configuredWechatAppId: String = ""

    fun configure(wechatAppId: String) {
        configuredWechatAppId = wechatAppId
    }

    /**
     * 发起支付，根据请求类型选择渠道。
     */
    suspend fun pay(activity: Activity, request: PaymentRequest): PaymentResult {
        val result = when (request) {
            is PaymentRequest.Alipay -> payWithAlipay(activity, request.orderInfo)
            is PaymentRequest.Wechat -> launchWechatPay(activity, request.order)
        }
        PaymentResultBus.emit(result)
        return result
    }

    private suspend fun payWithAlipay(activity: Activity, orderInfo: String): PaymentResult {
        if (orderInfo.isBlank()) {
            return PaymentResult.Failure(PaymentChannel.ALIPAY, "支付订单为空")
        }
        // payV2 is a blocking call, so it runs on IO and the coroutine resumes with the SDK's
        // result map.
        val rawResult = withContext(Dispatchers.IO) {
            PayTask(activity).payV2(orderInfo, true)
        }
        // A missing resultStatus becomes "", which matches no case and so yields Failure with the
        // memo or the default message.
        val status = rawResult["resultStatus"] ?: ""
        return when (status) {
            "9000" -> PaymentResult.Success(PaymentChannel.ALIPAY, rawResult["result"])
            "8000" -> PaymentResult.Pending(PaymentChannel.ALIPAY, rawResult["result"])
            "6001" -> PaymentResult.Cancelled(PaymentChannel.ALIPAY)
            else -> PaymentResult.Failure(
                PaymentChannel.ALIPAY,
                rawResult["memo"] ?: "支付失败",
                status
            )
        }
    }

    private fun launchWechatPay(context: Context, order: WechatOrder): PaymentResult {
        if (order.appId.isBlank()) {
            return PaymentResult.Failure(PaymentChannel.WECHAT, "微信 AppId 未配置")
        }
        // Overwrites the shared id so that wechatApi registers this order's app id, replacing what
        // configure set.
        configuredWechatAppId = order.appId
        val api = wechatApi(context)
        if (!api.isWXAppInstalled) {
            return PaymentResult.Failure(PaymentChannel.WECHAT, "未安装微信")
        }
        val request = PayReq().apply {
            appId = order.appId
            partnerId = order.partnerId
            prepayId = order.prepayId
            packageValue = order.packageValue
            nonceStr = order.nonce
            timeStamp = order.timestamp
            sign = order.sign
        }
        // True only means WeChat accepted the request, hence Pending; the outcome arrives through
        // dispatchWechatResult.
        val sent = api.sendReq(request)
        return if (sent) {
            PaymentResult.Pending(PaymentChannel.WECHAT)
        } else {
            PaymentResult.Failure(PaymentChannel.WECHAT, "无法发起微信支付")
        }
    }

    fun wechatApi(context: Context): IWXAPI {
        val api = WXAPIFactory.createWXAPI(context.applicationContext, configuredWechatAppId, false)
        if (configuredWechatAppId.isNotBlank()) {
            api.registerApp(configuredWechatAppId)
        }
        return api
    }

    /**
     * Publishes the final WeChat outcome only on the bus; an unrecognised code becomes Failure,
     * with the code kept as a string.
     */
    fun dispatchWechatResult(errorCode: Int, errorMessage: String?) {
        val result = when (errorCode) {
            BaseResp.ErrCode.ERR_OK -> PaymentResult.Success(PaymentChannel.WECHAT)
            BaseResp.ErrCode.ERR_USER_CANCEL -> PaymentResult.Cancelled(PaymentChannel.WECHAT)
            else -> PaymentResult.Failure(
                PaymentChannel.WECHAT,
                errorMessage ?: "微信支付失败",
                errorCode.toString()
            )
        }
        PaymentResultBus.emit(result)
    }
}
