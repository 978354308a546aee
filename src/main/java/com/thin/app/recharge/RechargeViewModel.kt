/*
 * Drives a VIP recharge flow. It loads the plans, tracks the chosen plan and pay type, creates an
 * order through the repository, and hands payment to an H5 page, WeChat or Alipay. Persistent data
 * lives in one immutable RechargeUiState snapshot that is replaced through update. One-off events
 * go out through buffered shared flows. Alipay returns its outcome directly from
 * PaymentManager.pay, WeChat's outcome arrives later on PaymentResultBus, and the H5 page reports
 * back through onH5PaymentResult. A successful app payment leads to verifyOrder, which checks the
 * order by the out-trade number saved at order creation before success is emitted.
 */
package com.thin.app.recharge

import android.app.Activity
import androidx.lifecycle.viewModelScope
import com.thin.app.R
import com.thin.app.core.common.AppContext
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.payment.PaymentChannel
import com.thin.app.core.payment.PaymentManager
import com.thin.app.core.payment.PaymentRequest
import com.thin.app.core.payment.PaymentResult
import com.thin.app.core.payment.PaymentResultBus
import com.thin.app.core.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RechargeViewModel(
    private val repository: RechargeRepository = RechargeRepository()
) : BaseViewModel() {

    private val mutableState = MutableStateFlow(RechargeUiState())
    val uiState: StateFlow<RechargeUiState> = mutableState.asStateFlow()

    /**
     * With no replay, an event emitted while nothing collects is lost. The buffer of one lets
     * tryEmit succeed without suspending while a collector is still busy.
     */
    private val paySuccessChannel = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val paySuccess: SharedFlow<Unit> = paySuccessChannel.asSharedFlow()

    private val h5PaymentChannel = MutableSharedFlow<RechargeH5Payment>(extraBufferCapacity = 1)
    val h5Payment: SharedFlow<RechargeH5Payment> = h5PaymentChannel.asSharedFlow()

    /**
     * Set on every successful order creation and becomes null when the server's number is missing
     * or blank. Only verifyOrder reads it, to check the order.
     */
    private var pendingOutTradeNo: String? = null

    init {
        // This collection lives as long as the ViewModel, so a WeChat result that arrives after
        // the payment app returns still reaches onPaymentResult.
        viewModelScope.launch {
            PaymentResultBus.events.collect { result ->
                onPaymentResult(result)
            }
        }
    }

    fun load(preferredProductId: String? = null) {
        viewModelScope.launch {
            when (val result = repository.loadVipPlans()) {
                is NetworkResult.Success -> {
                    val plans = result.data
                    // A preferred id is compared against goodsId, productId and id, and the first
                    // matching plan in list order wins. For example, " 12 " trims to "12". If no
                    // plan matches "12", the first plan is selected, and an empty list leaves
                    // selectedPlan null.
                    val preferred = preferredProductId?.trim().orEmpty()
                    val selectedPlan = if (preferred.isNotBlank()) {
                        plans.find { it.goodsId == preferred || it.productId == preferred || it.id == preferred }
                            ?: plans.firstOrNull()
                    } else {
                        plans.firstOrNull()
                    }
                    mutableState.update {
                        it.copy(plans = plans, selectedPlan = selectedPlan, loadCompleted = true)
                    }
                }

                is NetworkResult.Failure -> {
                    // loadCompleted is set even on failure so waiting UI can stop, and any earlier
                    // plans stay in state.
                    mutableState.update { it.copy(loadCompleted = true) }
                    showMessage(result.message?.takeIf { it.isNotBlank() }
                        ?: AppContext.get().getString(R.string.recharge_load_failed))
                }
            }
        }
    }

    fun selectPlan(plan: VipPlanItem) {
        mutableState.update { it.copy(selectedPlan = plan) }
    }

    fun selectPayType(type: RechargePayType) {
        mutableState.update { it.copy(payType = type) }
    }

    fun startPay(activity: Activity) {
        // The snapshot is read once, so the goodsId and payType sent with this order are fixed
        // even if the user changes them afterwards.
        val current = uiState.value
        val goodsId = current.selectedPlan?.goodsId?.takeIf { it.isNotBlank() }
            ?: run {
                showMessage(AppContext.get().getString(R.string.recharge_plan_invalid))
                return
            }
        // The plan check comes first, so an invalid plan shows its message even during a payment.
        // The paying flag blocks repeat calls.
        if (current.paying) return
        // Set before launching, so a second tap handled on the same thread already sees paying as
        // true.
        mutableState.update { it.copy(paying = true) }
        viewModelScope.launch {
            showLoading()
            when (val result = repository.createOrder(goodsId, current.payType)) {
                is NetworkResult.Success -> {
                    val order = result.data
                    pendingOutTradeNo = order.outTradeNo?.takeIf { it.isNotBlank() }
                    // A wap order goes to the H5 page whatever payType was chosen.
                    if (order.isWapPayment) {
                        // Loading and paying stay on until the H5 page calls onH5PaymentResult.
                        launchH5(order, current.payType)
                        return@launch
                    }
                    when (current.payType) {
                        RechargePayType.WECHAT -> launchWechat(activity, order)
                        RechargePayType.ALIPAY -> launchAlipay(activity, order)
                    }
                }

                is NetworkResult.Failure -> {
                    hideLoading()
                    mutableState.update { it.copy(paying = false) }
                    showMessage(result.message?.takeIf { it.isNotBlank() }
                        ?: AppContext.get().getString(R.string.recharge_create_order_failed))
                }
            }
        }
    }

    private suspend fun launchH5(order: PayOrderResult, payType: RechargePayType) {
        val url = order.wapPaymentUrlOrNull()
        val outTradeNo = order.outTradeNo.trim()
        // The H5 page needs both a URL and a non-blank trimmed trade number. Otherwise the flow
        // ends here with an error message.
        if (url == null || outTradeNo.isBlank()) {
            hideLoading()
            mutableState.update { it.copy(paying = false) }
            showMessage(AppContext.get().getString(R.string.recharge_h5_param_error))
            return
        }
        h5PaymentChannel.emit(
            RechargeH5Payment(
                url = url,
                outTradeNo = outTradeNo,
                payType = payType
            )
        )
    }

    /**
     * Called when the H5 page finishes. It clears loading and paying, and on success emits
     * paySuccess directly without calling verifyOrder.
     */
    fun onH5PaymentResult(success: Boolean) {
        hideLoading()
        mutableState.update { it.copy(paying = false) }
        if (success) {
            paySuccessChannel.tryEmit(Unit)
        }
    }

    private suspend fun launchWechat(activity: Activity, order: PayOrderResult) {
        val params = order.wechatOrderOrNull() ?: run {
            hideLoading()
            mutableState.update { it.copy(paying = false) }
            showMessage(AppContext.get().getString(R.string.recharge_wechat_param_error))
            return
        }
        // The WeChat outcome is delivered through PaymentResultBus and handled in onPaymentResult.
        PaymentManager.pay(activity, PaymentRequest.Wechat(params))
    }

    private suspend fun launchAlipay(activity: Activity, order: PayOrderResult) {
        val orderInfo = order.alipayOrderInfoOrNull()
        if (orderInfo.isNullOrBlank()) {
            hideLoading()
            mutableState.update { it.copy(paying = false) }
            showMessage(AppContext.get().getString(R.string.recharge_alipay_param_error))
            return
        }
        // Loading is hidden before the Alipay UI opens, and pay suspends until Alipay returns an
        // outcome.
        hideLoading()
        val result = PaymentManager.pay(activity, PaymentRequest.Alipay(orderInfo))
        when (result) {
            is PaymentResult.Success -> {
                // paying stays true here because verifyOrder clears it once the order check
                // finishes.
                verifyOrder()
            }

            is PaymentResult.Cancelled -> {
                mutableState.update { it.copy(paying = false) }
                showMessage(AppContext.get().getString(R.string.recharge_pay_cancelled))
            }

            is PaymentResult.Failure -> {
                mutableState.update { it.copy(paying = false) }
                showMessage(result.message?.takeIf { it.isNotBlank() }
                    ?: AppContext.get().getString(R.string.recharge_pay_failed))
            }

            is PaymentResult.Pending -> {
                // For Alipay, Pending ends the attempt. For WeChat, Pending in onPaymentResult
                // leaves loading and paying unchanged.
                mutableState.update { it.copy(paying = false) }
                showMessage(AppContext.get().getString(R.string.recharge_pay_pending))
            }
        }
    }

    private fun onPaymentResult(result: PaymentResult) {
        // Results for other channels are ignored here.
        if (result.channel != PaymentChannel.WECHAT) return
        // Pending keeps the loading indicator up while a later final result is awaited.
        if (result !is PaymentResult.Pending) hideLoading()
        when (result) {
            is PaymentResult.Success -> verifyOrder()
            is PaymentResult.Cancelled -> {
                mutableState.update { it.copy(paying = false) }
                showMessage(AppContext.get().getString(R.string.recharge_pay_cancelled))
            }

            is PaymentResult.Failure -> {
                mutableState.update { it.copy(paying = false) }
                showMessage(result.message?.takeIf { it.isNotBlank() }
                    ?: AppContext.get().getString(R.string.recharge_pay_failed))
            }

            is PaymentResult.Pending -> Unit
        }
    }

    private fun verifyOrder() {
        val outTradeNo = pendingOutTradeNo?.takeIf { it.isNotBlank() }
        // Without a trade number the order cannot be checked, so this counts as a payment failure.
        if (outTradeNo.isNullOrBlank()) {
            mutableState.update { it.copy(paying = false) }
            showMessage(AppContext.get().getString(R.string.recharge_pay_failed))
            return
        }
        viewModelScope.launch {
            showLoading()
            when (val result = repository.checkOrder(outTradeNo)) {
                is NetworkResult.Success -> {
                    // The session is refreshed before loading is hidden and success is emitted.
                    repository.refreshUserSession()
                    hideLoading()
                    mutableState.update { it.copy(paying = false) }
                    paySuccessChannel.emit(Unit)
                }

                is NetworkResult.Failure -> {
                    // A failed check clears paying and shows the server message, or the generic
                    // verify-failed text when the message is blank.
                    hideLoading()
                    mutableState.update { it.copy(paying = false) }
                    showMessage(result.message?.takeIf { it.isNotBlank() }
                        ?: AppContext.get().getString(R.string.recharge_verify_failed))
                }
            }
        }
    }
}
