/*
 * Exposes each FastingApi call as a suspend function wrapped in safeApiCall, so every request goes
 * through the same wrapper. The api defaults to one built by NetworkModule but can be passed in.
 */
package com.thin.app.fasting

import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.safeApiCall

class FastingRepository(private val api: FastingApi = NetworkModule.create(FastingApi::class.java)) {
    suspend fun plans() = safeApiCall { api.plans() }
    suspend fun myPlan() = safeApiCall { api.myPlan() }
    /**
     * planId and plannedStartAt default to null, so a caller can change either one alone and pass
     * null for the other.
     */
    suspend fun update(instanceId: String, planId: String? = null, plannedStartAt: Long? = null) = safeApiCall { api.update(instanceId, planId, plannedStartAt) }
    suspend fun start(instanceId: String) = safeApiCall { api.start(instanceId) }
    /**
     * The Boolean is sent as 1 for true and 0 for false.
     */
    suspend fun end(instanceId: String, endedAt: Long, saveRecord: Boolean) = safeApiCall { api.end(instanceId, endedAt, if (saveRecord) 1 else 0) }
    suspend fun save(instanceId: String, completedAt: Long) = safeApiCall { api.save(instanceId, completedAt) }
    suspend fun notices() = safeApiCall { api.notices() }
    /**
     * The literal 3 is always passed between date and cursor.
     */
    suspend fun records(date: Long, cursor: String?) = safeApiCall { api.records(date, 3, cursor) }
    suspend fun stats(period: String, date: Long) = safeApiCall { api.stats(period, date) }
}
