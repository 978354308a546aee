/*
 * Keeps the latest server snapshot in memory, indexed by date. It answers a day's status and
 * symptoms, and which cycle action a tap on a date should produce. accept replaces all state in
 * one step. Until accept is called, every date reads "none" and revision is null.
 */
package com.thin.app.period

class PeriodCalendar {
    private var days: Map<String, PeriodDay> = emptyMap()
    private var cycles: List<PeriodCycle> = emptyList()
    var revision: Long? = null
        private set
    var duration = DEFAULT_PERIOD_DURATION
        private set

    fun accept(snapshot: PeriodSnapshot) {
        days = (snapshot.days ?: emptyList()).associateBy { it.date }
        cycles = snapshot.cycles ?: emptyList()
        revision = snapshot.revision
        duration = snapshot.duration ?: DEFAULT_PERIOD_DURATION
    }

    fun status(date: String): String = days[date]?.status ?: "none"
    fun symptoms(date: String): PeriodSymptoms = days[date]?.record ?: PeriodSymptoms(null, null, null)

    /**
     * Dates are compared as strings, which sorts correctly for zero-padded yyyy-MM-dd. The first
     * cycle whose range contains the date wins. For example, 03-03 inside 03-01..03-05 gives END,
     * while 03-01 or 03-05 gives CANCEL.
     */
    fun actionFor(date: String): PeriodCycleMutation {
        val cycle = cycles.firstOrNull { date in it.start..it.end }
            ?: return PeriodCycleMutation(PeriodCycleAction.START, date = date)
        val action = if (date == cycle.start || date == cycle.end) {
            PeriodCycleAction.CANCEL
        } else {
            PeriodCycleAction.END
        }
        return PeriodCycleMutation(action, date = date, cycleId = cycle.id)
    }
}
