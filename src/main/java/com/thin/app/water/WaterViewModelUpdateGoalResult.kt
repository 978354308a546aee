/*
 * Sends the new water goal to the repository and returns its result.
 */
package com.thin.app.water

import com.thin.app.core.network.NetworkResult
import com.thin.app.home.DietTargetPayload

suspend fun WaterViewModel.updateGoalResult(goalMl: Int): NetworkResult<DietTargetPayload> =
    repository.updateWaterTarget(goalMl)
