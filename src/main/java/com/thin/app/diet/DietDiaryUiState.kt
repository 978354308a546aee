/*
 * Immutable state for one diary day, starting with loading true, no foods and both calorie totals
 * at zero.
 */
package com.thin.app.diet

import com.thin.app.home.HomeWeekDay

data class DietDiaryUiState(
    val weekDays: List<HomeWeekDay> = emptyList(),
    val selectedDate: String = "",
    val consumedKcal: Int = 0,
    val budgetKcal: Int = 0,
    val foods: List<DietDiaryFood> = emptyList(),
    val loading: Boolean = true,
    val printToken: Long = 0L,
)
