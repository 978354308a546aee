/*
 * Deletes one water record by id through the repository and returns its network result unchanged.
 */
package com.thin.app.water

import com.thin.app.core.network.NetworkResult
import com.thin.app.home.HomeRepository
import kotlin.Unit

internal suspend fun WaterViewModel.deleteWaterResult(repository: HomeRepository, recordId: String): NetworkResult<Unit> {
    return repository.deleteWater(recordId)
}
