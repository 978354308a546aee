/*
 * Sends sport catalog, plan, preference and record requests to a SportApi, each wrapped in
 * safeApiCall or safeApiCallIgnoreData. Day-based requests also send the device's default
 * time-zone id. The day burn lookup merges the server summary with local step calories through
 * resolveActivityBurn.
 */
package com.thin.app.sport

import android.content.Context
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.safeApiCall
import com.thin.app.core.network.safeApiCallIgnoreData
import com.thin.app.steps.StepsStatsRepository
import java.util.TimeZone
import java.util.concurrent.CancellationException

class SportRepository(private val api: SportApi = createSportApi()) {
    suspend fun catalog() = safeApiCall { api.catalog() }

    suspend fun move(id: String) = safeApiCall { api.move(id) }

    suspend fun popular() = safeApiCall { api.popular() }

    suspend fun popularDetail(id: String) = safeApiCall { api.popularDetail(id) }

    suspend fun custom() = safeApiCall { api.custom() }

    /**
     * The plan is converted with write() before it is sent.
     */
    suspend fun saveCustom(plan: SportPlan) = safeApiCall { api.saveCustom(plan.write()) }

    suspend fun savePreferences(warmUpSeconds: Int, warmUpDurationSeconds: Int) =
        safeApiCallIgnoreData {
            api.savePreferences(
                SportPreferencesWrite(
                    warmUpSeconds = warmUpSeconds,
                    warmUpDurationSeconds = warmUpDurationSeconds
                )
            )
        }

    suspend fun records(type: String?, date: String?, cursor: String?) =
        safeApiCall { api.records(type, date, TimeZone.getDefault().id, cursor) }

    suspend fun record(id: String) = safeApiCall { api.record(id) }

    suspend fun preview(write: SportRecordWrite) = safeApiCall { api.preview(write) }

    suspend fun add(write: SportRecordWrite) = safeApiCall { api.add(write) }

    suspend fun delete(id: String) = safeApiCallIgnoreData { api.delete(id) }

    // Uses the server summary for the day; falls back to locally recorded step calories
    // when the server has no valid step calories.
    suspend fun activityBurn(context: Context, date: String): SportDaySummary? {
        val result = safeApiCall { api.summary(date, TimeZone.getDefault().id) }
        // A summary is kept only when the call succeeded and its date matches the requested one,
        // so a failed or mismatched response becomes null.
        val summary = (result as? NetworkResult.Success)?.data?.takeIf { it.date == date }
        // Local steps are read only when validCalories rejects the server stepsKcal, including
        // when there is no summary.
        val localSteps = if (summary?.stepsKcal?.validCalories() == null) {
            try {
                StepsStatsRepository(context).recordedDayCalories(date)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                null
            }
        } else null
        return resolveActivityBurn(date, summary, localSteps)
    }
}
