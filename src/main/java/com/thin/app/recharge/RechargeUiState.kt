package com.thin.app.recharge

/**
 * 充值页 UI 状态。
 */
data class RechargeUiState(
    val plans: List<VipPlanItem> = emptyList(),
    val selectedPlan: VipPlanItem? = null,
    val payType: RechargePayType = RechargePayType.ALIPAY,
    val paying: Boolean = false,
    val loadCompleted: Boolean = false,
)
