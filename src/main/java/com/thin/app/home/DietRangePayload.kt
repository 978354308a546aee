/*
 * Wraps a JSON days array of DietTodayPayload items, which is null when the key is missing.
 */
package com.thin.app.home

data class DietRangePayload(
    val days: List<DietTodayPayload>? = null
)
