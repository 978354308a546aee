/*
 * Wraps the period-tracking API so that a result is returned only while the caller's session is
 * still the active one. Each public method compares the given owner with SessionManager's current
 * session, and returns a fixed failure if the account has changed or no longer qualifies. Snapshot
 * results also pass through requireCycleSnapshot, which rejects payloads for another month or with
 * missing fields. refreshProfile writes the fetched gender and duration back into the stored
 * session.
 */
package com.thin.app.period

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.UserSession
import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.PrivateAccountRequest
import com.thin.app.core.network.safeApiCall

class PeriodRepository(
    private val api: PeriodApi = NetworkModule.create(PeriodApi::class.java),
    private val sessions: SessionManager = SessionManager.get(),
) {
    suspend fun refreshProfile(owner: UserSession): NetworkResult<UserSession> {
        val profile = safeApiCall { api.profile(PrivateAccountRequest(owner.token)) }
        if (profile is NetworkResult.Failure) return profile
        val userInfo = (profile as NetworkResult.Success).data.userInfo
            ?: return unavailable()
        val currentSession = current(owner) ?: return unavailable()
        val profileUserId = userInfo.userId
        // A blank or missing userId in the profile is accepted; only a different non-blank id is
        // rejected.
        if (!profileUserId.isNullOrBlank() && profileUserId != owner.userId) return unavailable()

        val updated = currentSession.copy(
            gender = userInfo.gender ?: currentSession.gender,
            menstrualDurationDays = userInfo.menstrualDurationDays,
        )
        // Saves only when a field changed, so repeated refreshes with the same data do not rewrite
        // the session.
        if (updated != currentSession) sessions.save(updated)
        return NetworkResult.Success(updated)
    }

    suspend fun snapshot(owner: UserSession, month: String, date: String?): NetworkResult<PeriodSnapshot> {
        if (!current(owner).canUsePeriodRecords()) return unavailable()
        return safeApiCall { api.snapshot(PrivateAccountRequest(owner.token), month, date) }
            .takeIf {
                // Checked again after the suspending call, because the session may switch or lose
                // access while the request is in flight.
                current(owner).canUsePeriodRecords()
            }?.requireCycleSnapshot(month)
            ?: unavailable()
    }

    /**
     * The days of the snapshot for date's month (its grid and the week after date), for the home
     * card's strip.
     */
    suspend fun records(owner: UserSession, date: String): NetworkResult<List<PeriodDay>> {
        return when (val result = snapshot(owner, date.take(7), date)) {
            is NetworkResult.Success -> NetworkResult.Success(result.data.days.orEmpty())
            is NetworkResult.Failure -> result
        }
    }

    suspend fun mutateCycle(
        owner: UserSession,
        revision: Long,
        requestId: String,
        month: String,
        mutation: PeriodCycleMutation,
    ): Pair<NetworkResult<PeriodSnapshot>, Boolean> {
        if (!current(owner).canUsePeriodRecords()) return unavailable() to false
        // Set inside the call: true when the envelope code is not 1 but a revision is present. For
        // example, code 2 with revision 5 gives true, and code 1 gives false.
        var conflict = false
        val result = safeApiCall {
            api.cycleAction(
                body = PrivateAccountRequest(owner.token, true),
                action = mutation.action.wireValue,
                revision = revision,
                clientRequestId = requestId,
                month = month,
                date = mutation.date,
                cycleId = mutation.cycleId,
                durationDays = mutation.durationDays,
                symptomsJson = mutation.symptoms?.let(changeJson::toJson),
            ).also { envelope -> conflict = envelope.code != 1 && envelope.data?.revision != null }
        }.also { result ->
            if (result is NetworkResult.Failure) {
                Log.w(
                    "PeriodApi",
                    "POST /app/v1/menstrual/cycles/action failed: action=${mutation.action.wireValue}, client_request_id=$requestId, code=${result.code}, error=${result.cause?.javaClass?.simpleName ?: "business"}, conflict=$conflict",
                )
            }
                }
        // Even when access is lost here, the conflict flag is still returned alongside the
        // failure.
        val accepted = current(owner).canUsePeriodRecords()
        return (if (!accepted) unavailable() else result.requireCycleSnapshot(month)) to conflict
    }

    private fun NetworkResult<PeriodSnapshot>.requireCycleSnapshot(month: String): NetworkResult<PeriodSnapshot> {
        if (this !is NetworkResult.Success) return this
        val data = data
        // A null duration is tested as 0, so it passes only if the range includes 0.
        val supported = data.month == month &&
            data.revision != null &&
            data.days != null &&
            data.cycles != null &&
            (data.duration ?: 0) in PERIOD_DURATION_RANGE
        return if (supported) this else NetworkResult.Failure("新版经期数据暂不可用，请重试")
    }

    /**
     * Both userId and token must match, so a new login by the same user counts as a different
     * owner.
     */
    private fun current(owner: UserSession): UserSession? =
        sessions.currentSession()?.takeIf { it.userId == owner.userId && it.token == owner.token }

    private fun unavailable(): NetworkResult.Failure = NetworkResult.Failure("当前账号无法访问女性健康记录")

    private companion object {
        // serializeNulls writes null symptom fields as explicit JSON nulls instead of dropping
        // them.
        val changeJson: Gson = GsonBuilder().serializeNulls().create()
    }
}
