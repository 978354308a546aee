/*
 * Records a successful diet day for the signed-in user in private shared preferences, with keys
 * suffixed by the user id, and returns a payload plus a celebrate flag. A date that fails
 * normalization, or a missing session, returns a null payload and false without writing anything.
 * A shared lock serialises the read-modify-write of the stored dates, total and celebration
 * marker.
 */
package com.thin.app.checkin

import android.content.Context
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.AppContext

class DietCheckInRepository(private val context: Context = AppContext.get()) {
    /**
     * The lock lives in the companion object, so calls through different instances are also
     * serialised.
     */
    fun recordSuccessfulDiet(recordDate: String): DietCheckInResult = synchronized(lock) {
        val normalizedDate = DietCheckInRules.normalizeDate(recordDate) ?: return@synchronized DietCheckInResult(
            null,
            false
        )
        val session = SessionManager.get().currentSession() ?: return@synchronized DietCheckInResult(
            null,
            false
        )
        val userId = session.userId
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val datesKey = "dates_$userId"
        val totalKey = "total_$userId"
        val celebratedKey = "celebrated_$userId"

        // The returned set is copied before it is changed, since the set from getStringSet must
        // not be modified. add returns false for a date already stored, so recording the same day
        // again gives inserted false.
        val checkedDates = preferences.getStringSet(datesKey, emptySet()).orEmpty().toMutableSet()
        val inserted = checkedDates.add(normalizedDate)
        // When no total is stored yet, the session's persistDays, clamped at 0, is used instead.
        val currentTotal = preferences.getInt(totalKey, session.persistDays.coerceAtLeast(0))
        val accumulated = DietCheckInRules.accumulatedDays(
            currentTotal,
            session.persistDays,
            inserted
        )
        val today = DietCheckInRules.today()
        // Only a new date equal to today counts, so back-dated records never count as the first
        // record today.
        val firstRecordToday = inserted && normalizedDate == today
        val celebratedToday = preferences.getString(celebratedKey, null) == today
        val shouldCelebrate = DietCheckInRules.shouldCelebrate(firstRecordToday, celebratedToday)

        preferences.edit()
            .putStringSet(datesKey, checkedDates)
            .putInt(totalKey, accumulated)
            .also { editor ->
                if (shouldCelebrate) editor.putString(celebratedKey, today)
            }
            .apply()

        // The session is saved only when the new total differs from it.
        if (accumulated != session.persistDays) {
            SessionManager.get().save(session.copy(persistDays = accumulated))
        }

        // Each day of the week is marked from the set after the insert above.
        val week = DietCheckInRules.weekOf(normalizedDate).map { date ->
            DietCheckInDayPayload(date, checkedDates.contains(date))
        }
        DietCheckInResult(
            DietCheckInPayload(
                recordDate = normalizedDate,
                accumulatedDays = accumulated,
                firstRecordToday = firstRecordToday,
                week = week
            ),
            shouldCelebrate
        )
    }

    private companion object {
        const val PREFERENCES = "diet_check_in"
        val lock = Any()
    }
}
