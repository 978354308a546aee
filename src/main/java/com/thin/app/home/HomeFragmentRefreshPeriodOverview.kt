/*
 * Loads the period overview for a date and shows it on the period card, using a session that has a
 * gender, refreshing the profile first if needed. It returns early if that refresh fails, the
 * member cannot use period records, or the current session now belongs to another user. The card
 * is only filled when periodRequestKey still equals key, so a reply for a superseded request is
 * dropped.
 */
package com.thin.app.home

import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.UserSession
import com.thin.app.core.network.NetworkResult
import com.thin.app.period.canUsePeriodRecords

internal suspend fun HomeFragment.refreshPeriodOverview(
    owner: UserSession,
    date: String,
    key: Pair<String, String>
) {
    // Sessions without a gender need a profile refresh before period records can be checked.
    val membership = if (owner.gender != null) owner
    else (periodRepository.refreshProfile(owner) as? NetworkResult.Success<UserSession>)?.data
        ?: return
    if (!membership.canUsePeriodRecords()) return
    if (SessionManager.get().currentSession()?.userId != owner.userId) return
    periodOwnerId = membership.userId
    arrangePeriodCards(true)
    // The first seven characters of date are the range start and the full date is the range end.
    val snapshot = periodRepository.snapshot(membership, date.take(7), date)
    if (snapshot is NetworkResult.Success && periodRequestKey == key) {
        binding.periodCard.showOverview(date, snapshot.data.overview?.days.orEmpty())
    }
}
