/*
 * Fetches water statistics for a type and date from the repository, returning its network result
 * without change.
 */
package com.thin.app.water

import com.thin.app.core.network.NetworkResult
import com.thin.app.home.HomeRepository
import com.thin.app.home.WaterListPayload

internal suspend fun WaterViewModel.loadStatsResult(
    repository: HomeRepository,
    type: String,
    date: String,
): NetworkResult<WaterListPayload> {
    return repository.waterList(type, date)
}
