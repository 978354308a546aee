/*
 * Wraps each HomeApi call for diet, water, weight and body-dimension records in a
 * safeApiCall-family helper, so callers get a NetworkResult. Most methods pass their arguments
 * straight through to the API. A few reshape their input first, such as the beverage ordering and
 * blank weight record times. dietToday is the only method with a side effect: on success it writes
 * the payload to TakeawayLockStore, guarded so a session change during the request cannot cache
 * another user's data.
 */
package com.thin.app.home

import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.AppContext
import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.safeApiCall
import com.thin.app.core.network.safeApiCallIgnoreData
import com.thin.app.core.network.safeApiCallWithDefaultData
import com.thin.app.takeaway.TakeawayLockStore

/**
 * The api defaults to a HomeApi built by NetworkModule, and any other HomeApi can be passed in its
 * place.
 */
class HomeRepository(
    private val api: HomeApi = NetworkModule.create(HomeApi::class.java),
) {
    suspend fun dietStats(type: String, date: String?) = safeApiCall {
        api.dietStats(type, date)
    }

    suspend fun dietRange(startDate: String, endDate: String) = safeApiCall {
        api.dietRange(startDate, endDate)
    }

    suspend fun dietToday(date: String?): NetworkResult<DietTodayPayload> {
        // The user id is read before the request so it can be compared with the session once the
        // call returns.
        val requestUserId = SessionManager.get().currentSession()?.userId
        val result = safeApiCall { api.dietToday(date) }
        // Caching needs three things: a Success, a signed-in user when the request started, and
        // that same user still signed in afterwards. A logout or account switch mid-request skips
        // the cache, but the result is still returned to the caller.
        if (result is NetworkResult.Success && requestUserId != null && requestUserId == SessionManager.get().currentSession()?.userId) {
            TakeawayLockStore(AppContext.get()).cacheDiet(date ?: TakeawayLockStore.today(), result.data)
        }
        return result
    }

    suspend fun waterToday(date: String?) = safeApiCall {
        api.waterToday(date)
    }

    suspend fun addWater(amount: Int, date: String, time: String, beverageId: String) = safeApiCallIgnoreData {
        api.addWater(amount, date, time, beverageId)
    }

    suspend fun editWater(id: String, amount: Int, beverageId: String) = safeApiCallIgnoreData {
        api.editWater(id, amount, beverageId)
    }

    suspend fun waterList(type: String, date: String?) = safeApiCall {
        api.waterList(type, date)
    }

    suspend fun deleteWater(id: String) = safeApiCallIgnoreData {
        api.deleteWater(id)
    }

    suspend fun waterBeverages() = safeApiCall {
        api.waterBeverages()
    }

    suspend fun waterBeverageIcons() = safeApiCall {
        api.waterBeverageIcons()
    }

    suspend fun sortWaterBeverages(items: List<WaterBeverage>): NetworkResult<WaterBeverageList> {
        // Each beverage's position in the list becomes its sort index, so the list [a, b, c] is
        // sent as (a, 0), (b, 1), (c, 2).
        val order = items.mapIndexed { index, beverage -> WaterBeverageSortItem(beverage.id, index) }
        // An empty WaterBeverageList is supplied as the default data for this call.
        return safeApiCallWithDefaultData({ WaterBeverageList() }) {
            api.sortWaterBeverages(WaterBeverageSortRequest(order))
        }
    }

    suspend fun addWaterBeverage(body: WaterBeverageCreateRequest) = safeApiCall {
        api.addWaterBeverage(body)
    }

    suspend fun updateWaterTarget(waterTarget: Int) = safeApiCall {
        api.updateWaterTarget(waterTarget)
    }

    suspend fun weightList(type: String, date: String?) = safeApiCall {
        api.weightList(type, date)
    }

    suspend fun saveWeight(
        weight: String,
        displayUnit: String = "kg",
        recordDate: String,
        recordTime: String? = null,
    ) = safeApiCallWithDefaultData({ WeightSavePayload() }) {
        // A blank or empty recordTime is sent as null, the same as leaving the parameter out.
        api.saveWeight(weight, displayUnit, recordDate, recordTime?.takeIf(String::isNotBlank))
    }

    suspend fun editWeight(id: Int, weight: String, displayUnit: String = "kg", recordDate: String, recordTime: String) = safeApiCallIgnoreData {
        api.editWeight(id, weight, displayUnit, recordDate, recordTime)
    }

    suspend fun deleteWeight(id: Int) = safeApiCallIgnoreData {
        api.deleteWeight(id)
    }

    suspend fun setWeightDisplayUnit(displayUnit: String) = safeApiCallIgnoreData {
        api.setWeightDisplayUnit(displayUnit)
    }

    suspend fun dimensionOverview(date: String?) = safeApiCall {
        api.dimensionOverview(date)
    }

    suspend fun dimensionTrend(part: String, periodType: String, period: String) = safeApiCall {
        api.dimensionTrend(part, periodType, period)
    }

    /**
     * By default this requests page 1 with a limit of 100.
     */
    suspend fun dimensionRecords(part: String, page: Int = 1, limit: Int = 100) = safeApiCall {
        api.dimensionRecords(part, page, limit)
    }

    suspend fun saveDimension(part: String, value: String, recordDate: String) = safeApiCall {
        api.saveDimension(part, value, recordDate)
    }

    suspend fun deleteDimension(id: String) = safeApiCall {
        api.deleteDimension(id)
    }
}
