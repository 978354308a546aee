/*
 * Pairs a preset's id and title with its full SportPlan.
 */
package com.thin.app.sport

data class SportPresetDetail(
    val id: String,
    val title: String,
    val plan: SportPlan,
)
