/*
 * Exposes the recommended VIP plan as read-only state. loadRecommend reads a VipPlanItem through
 * AppRemoteConfig.orderYdOrNull and replaces the whole state in one assignment. It trims both
 * descriptions and falls back to empty strings when the lookup yields null.
 */
package com.thin.app.guide

import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.ui.BaseViewModel
import com.thin.app.recharge.VipPlanItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class GuideVipViewModel : BaseViewModel() {
    private val _uiState = MutableStateFlow(GuideVipUiState())
    val uiState: StateFlow<GuideVipUiState> = _uiState.asStateFlow()

    fun loadRecommend() {
        val plan = AppRemoteConfig.orderYdOrNull(VipPlanItem::class.java)
        _uiState.value = GuideVipUiState(
            desc1 = plan?.desc1?.trim() ?: "",
            desc2 = plan?.desc2?.trim() ?: "",
            productId = plan?.goodsId ?: "",
        )
    }
}
