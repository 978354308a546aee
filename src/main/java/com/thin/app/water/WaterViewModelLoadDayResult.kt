/*
 * Fetches one day's water summary for a date string, returning the repository's network result as
 * is.
 */
package com.thin.app.water

import com.thin.app.core.network.NetworkResult
import com.thin.app.home.HomeRepository
import com.thin.app.home.WaterTodayPayload

internal suspend fun WaterViewModel.loadDayResult(repository: HomeRepository, date: String): NetworkResult<WaterTodayPayload> {
    return repository.waterToday(date)
}
