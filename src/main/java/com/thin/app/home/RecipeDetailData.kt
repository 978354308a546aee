/*
 * Holds one recipe's detail-page content, including its day-by-day entries, with defaults for the
 * user-count unit, id, type, header image and VIP flag.
 */
package com.thin.app.home

/**
 * Because days comes after the defaulted userCountUnit, a caller who passes arguments by position
 * must also supply the unit, or else use named arguments.
 */
data class RecipeDetailData(
    val title: String,
    val suitableDescription: String,
    val unsuitableDescription: String,
    val introduction: String,
    val durationDays: Int,
    val effect: String,
    val usersInTenThousands: String,
    val userCountUnit: String = "万人",
    val days: List<RecipeDayData>,
    val id: Int = 0,
    val type: String = "new",  // 菜谱类型
    val headerImageUrl: String? = null,  // 详情页头部图
    val requiresVip: Boolean = false     // 是否需开通 VIP
)
