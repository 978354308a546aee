/*
 * Detail screen state: a loading flag plus the loaded detail, which stays null until a load
 * succeeds.
 */
package com.thin.app.calorieshare

data class CalorieShareDetailUiState(
    val loading: Boolean = false,
    val detail: CalorieShareDetailPayload? = null
)
