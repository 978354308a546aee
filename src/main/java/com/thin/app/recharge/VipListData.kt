package com.thin.app.recharge

import com.google.gson.annotations.SerializedName

/**
 * VIP 列表数据。
 */
data class VipListData(
    @SerializedName("vip_list")
    val vipList: List<VipPlanItem>? = null,
)
