/*
 * Builds step statistics for a day, week, month or year, merging three kinds of data. Daily counts
 * come from sensor preferences and, when allowed, the system health store; they are imported into
 * a local database, and the user's manual edits are laid on top. load works out a period range,
 * imports records for it, and resolves each date's effective count, where an edit wins over a
 * source row; totals, averages, goal counts, trend points, distance and calories all come from
 * those counts. saveDay checks and stores edits, and recordedDayCalories estimates one day's
 * calories. Dates travel as zero-padded yyyy-MM-dd strings, so comparing the strings gives date
 * order.
 */
package com.thin.app.steps

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.thin.app.core.auth.SessionManager
import com.thin.app.home.SystemStepsReader
import com.thin.app.plan.PlanStore
import com.thin.app.plan.PlanTargetStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt

class StepsStatsRepository(private val context: Context) {
    private val dao = StepsDatabase.get(context).dailyStepsDao()
    /**
     * Strict parsing rejects out-of-range fields such as a thirteenth month instead of rolling
     * them over; this one formatter is shared by every parse and format below.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }

    /**
     * Read on each access, so reads and edits follow whichever session is current at the time of
     * the call.
     */
    private val userId: String get() = SessionManager.get().currentSession()?.userId ?: ""

    suspend fun saveDay(date: String, steps: Long, minutes: Int) {
        val selected = parseDate(date)
        // The round trip rejects text that parses but is not canonical, such as a month written
        // without its leading zero, which formats back differently.
        require(selected != null && formatDate(selected) == date)
        // Future days are rejected and today is allowed; plain string comparison works because
        // both sides use the same padded format.
        require(date <= formatDate(Calendar.getInstance()))
        // Minutes are capped at 1440, the length of one day; steps must fit in an Int even though
        // they are held as a Long. Any failed require throws IllegalArgumentException.
        require(steps in 0..Int.MAX_VALUE.toLong() && minutes in 0..1440)
        dao.saveEdit(DailyStepEdit(userId, date, steps, minutes))
    }

    /**
     * Returns null when there is no edit for the date and still no source row after importing.
     */
    internal suspend fun recordedDayCalories(date: String): Int? {
        val uid = userId
        val manualEdit = dao.edits(uid, date, date).firstOrNull()
        val estimate = estimate()
        // An edited day uses its stored duration directly instead of estimating one from steps.
        if (manualEdit != null) return estimate.calories(manualEdit.durationMinutes)
        val hasSystemPermission = ContextCompat.checkSelfPermission(
            context,
            READ_STEPS,
        ) == PackageManager.PERMISSION_GRANTED
        // Only this single day is imported, and health data is read only if the permission is
        // granted at call time.
        importStepRecords(date, date, hasSystemPermission)
        val entity = dao.range(date, date).firstOrNull()
        return entity?.let { estimate.calories(estimatedMinutes(it.steps)) }
    }

    suspend fun load(
        tab: StepsStatsTab,
        selectedDate: String,
        canReadHealth: Boolean,
    ): StepsStatsResult {
        // DAY borrows the surrounding week's range so its trend shows the whole week, while the
        // totals below use only the selected date.
        val actualTab = if (tab == StepsStatsTab.DAY) StepsStatsTab.WEEK else tab
        val range = periodRange(actualTab, selectedDate)
        val uid = userId
        val estimate = estimate()
        val target = dailyTargetSteps()
        // Importing must come before the reads so that fresh sensor and health counts are in the
        // table; the range stops at effectiveEnd, so future days are never queried.
        importStepRecords(range.start, range.effectiveEnd, canReadHealth)
        val sourceByDate = dao.range(range.start, range.effectiveEnd).associateBy { it.date }
        val editByDate = dao.edits(uid, range.start, range.effectiveEnd).associateBy { it.date }
        val allDates = datesBetween(range.start, range.end)
        val selectedDates = if (tab == StepsStatsTab.DAY) {
            listOf(selectedDate)
        } else {
            allDates.filter { it <= range.effectiveEnd }
        }
        fun effective(date: String): Long = editByDate[date]?.steps ?: sourceByDate[date]?.steps ?: 0L
        // Dates after effectiveEnd had no rows loaded and map to 0, which keeps the future slots
        // visible in the trend.
        val effectiveByDate = allDates.associateWith(::effective)
        fun sum(dates: List<String>): Long = dates.sumOf { effectiveByDate[it] ?: 0L }
        val totalSteps = sum(selectedDates)
        // Integer division truncates, so 10 steps over 3 days averages 3.
        val averageSteps = if (selectedDates.isEmpty()) 0L else totalSteps / selectedDates.size
        val trend = when (tab) {
            StepsStatsTab.DAY, StepsStatsTab.WEEK -> allDates.mapIndexed { index, date ->
                StepsTrendPoint(date, WEEK_LABELS[index], effectiveByDate[date] ?: 0L)
            }
            StepsStatsTab.MONTH -> allDates.map { date ->
                StepsTrendPoint(date, date.substring(5).replace('-', '/'), effectiveByDate[date] ?: 0L)
            }
            // Each month point holds the average daily steps over that month's elapsed days; a
            // month with no elapsed days shows 0.
            StepsStatsTab.YEAR -> (1..12).map { month ->
                val monthKey = String.format(Locale.US, "%04d-%02d", range.year, month)
                val monthDates = selectedDates.filter { it.startsWith(monthKey) }
                StepsTrendPoint("$monthKey-01", month.toString(), if (monthDates.isEmpty()) 0L else sum(monthDates) / monthDates.size)
            }
        }
        val goalReached = when (tab) {
            StepsStatsTab.DAY, StepsStatsTab.WEEK, StepsStatsTab.MONTH -> selectedDates.count { (effectiveByDate[it] ?: 0L) >= target }
            // For YEAR the goal is counted in months whose daily average meets the target, up to
            // the month of effectiveEnd, not in days.
            StepsStatsTab.YEAR -> trend.count { it.date.substring(0, 7) <= range.effectiveEnd.substring(0, 7) && it.steps >= target }
        }
        val recordedDays = when (tab) {
            StepsStatsTab.DAY, StepsStatsTab.WEEK, StepsStatsTab.MONTH -> selectedDates.size
            // With effectiveEnd in March this counts 3 months.
            StepsStatsTab.YEAR -> trend.count { it.date.substring(0, 7) <= range.effectiveEnd.substring(0, 7) }
        }
        val durationMinutes = when (tab) {
            StepsStatsTab.DAY -> editByDate[selectedDate]?.durationMinutes ?: estimatedMinutes(totalSteps)
            else -> {
                val manualDuration = editByDate.values.sumOf { it.durationMinutes }
                val manualSteps = editByDate.values.sumOf { it.steps }
                // Edited days keep their own minutes and only unedited steps are estimated. For
                // example, 12,000 total steps with one edit of 2,000 steps and 30 minutes gives 30
                // + 100 = 130 minutes.
                manualDuration + estimatedMinutes(totalSteps - manualSteps)
            }
        }
        return StepsStatsResult(
            startDate = if (tab == StepsStatsTab.DAY) selectedDate else range.start,
            endDate = if (tab == StepsStatsTab.DAY) selectedDate else range.end,
            totalSteps = totalSteps,
            averageSteps = averageSteps,
            achieved = goalReached,
            achievedTotal = recordedDays,
            points = trend,
            targetSteps = target,
            distanceKm = estimate.distanceKm(totalSteps),
            calories = estimate.calories(durationMinutes),
            durationMinutes = durationMinutes,
        )
    }

    internal fun dailyTargetSteps(): Long =
        PlanTargetStore.resolve(context).steps.toLong()

    /**
     * Assumes 100 steps per minute, with halves rounding up: 150 steps gives 2 minutes.
     */
    private fun estimatedMinutes(steps: Long): Int = (steps / 100.0).roundToInt()

    /**
     * Height comes from the session when it is positive, otherwise from the plan. Session gender 0
     * maps to sex 1 and 1 maps to 2; any other value falls back to the plan. A weight outside 20
     * to 300 kg becomes null.
     */
    internal fun estimate(): WalkingEstimate {
        val session = SessionManager.get().currentSession()
        val plan = PlanStore.load(context)
        return WalkingEstimate(
            heightCm = session?.heightCm?.takeIf { it > 0 } ?: plan?.heightCm,
            sex = when (session?.gender) { 0 -> 1; 1 -> 2; else -> plan?.sex },
            weightKg = plan?.weightKg?.toDouble()?.takeIf { it in 20.0..300.0 },
        )
    }

    private suspend fun importStepRecords(
        startDate: String,
        endDate: String,
        canReadHealth: Boolean,
    ) {
        importSensorHistory(startDate, endDate)
        // Health reading needs API level 34 or higher, the caller's permission flag and an
        // available reader; otherwise only sensor history is imported.
        if (Build.VERSION.SDK_INT < 34 || !canReadHealth || !SystemStepsReader.isAvailable(context)) return
        val system = try {
            SystemStepsReader.readDailyRange(context, startDate, endDate)
        } catch (error: Exception) {
            // Rethrowing lets coroutine cancellation propagate; any other read failure just skips
            // the health import.
            if (error is CancellationException) throw error
            return
        }
        val now = System.currentTimeMillis()
        // Negative counts are clamped to 0, and all rows from one import share the same timestamp.
        dao.upsert(
            system.map { (date, steps) ->
                DailyStepsEntity(date, steps.coerceAtLeast(0), SOURCE_HEALTH, now)
            },
        )
    }

    private suspend fun importSensorHistory(startDate: String, endDate: String) {
        val preferences = context.getSharedPreferences("home_sensor_steps", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val entities = preferences.all.mapNotNull { (key, value) ->
            if (!key.startsWith("total_") || key.length != "total_yyyy-MM-dd".length) return@mapNotNull null
            val date = key.removePrefix("total_")
            if (date < startDate || date > endDate) return@mapNotNull null
            // Counts may have been stored as Int or Long; values of any other type are skipped.
            val steps = when (value) {
                is Int -> value.toLong()
                is Long -> value
                else -> return@mapNotNull null
            }
            DailyStepsEntity(date, steps.coerceAtLeast(0), SOURCE_SENSOR, now)
        }
        if (entities.isNotEmpty()) dao.upsert(entities)
    }

    private fun periodRange(tab: StepsStatsTab, selectedDate: String): PeriodRange {
        // A date that cannot be parsed falls back to today.
        val selected = parseDate(selectedDate) ?: Calendar.getInstance()
        val from = (selected.clone() as Calendar)
        val to = (selected.clone() as Calendar)
        when (tab) {
            StepsStatsTab.DAY -> Unit
            StepsStatsTab.WEEK -> {
                // Weeks start on Monday.
                from.add(Calendar.DATE, -((from.get(Calendar.DAY_OF_WEEK) + 5) % 7))
                to.timeInMillis = from.timeInMillis
                to.add(Calendar.DATE, 6)
            }
            // getActualMaximum returns 28 to 31 depending on the month and on leap years.
            StepsStatsTab.MONTH -> { from.set(Calendar.DATE, 1); to.set(Calendar.DATE, to.getActualMaximum(Calendar.DATE)) }
            StepsStatsTab.YEAR -> { from.set(Calendar.MONTH, Calendar.JANUARY); from.set(Calendar.DATE, 1); to.set(Calendar.MONTH, Calendar.DECEMBER); to.set(Calendar.DATE, 31) }
        }
        // The year is read from the from date, so a week that crosses into a new year reports the
        // year of its Monday.
        val today = formatDate(Calendar.getInstance())
        val start = formatDate(from)
        val end = formatDate(to)
        // The effective end never goes past today, nor before the period start.
        return PeriodRange(start, end, minOf(end, today).coerceAtLeast(start), from.get(Calendar.YEAR))
    }

    private fun datesBetween(start: String, end: String): List<String> {
        val cursor = parseDate(start) ?: return emptyList()
        val values = mutableListOf<String>()
        // The end date is inclusive, and an end earlier than the start yields an empty list.
        while (formatDate(cursor) <= end) {
            values += formatDate(cursor)
            cursor.add(Calendar.DATE, 1)
        }
        return values
    }

    /**
     * Any parse failure, including a strict-mode rejection, becomes null.
     */
    private fun parseDate(value: String): Calendar? = runCatching {
        Calendar.getInstance().apply { time = requireNotNull(dateFormat.parse(value)) }
    }.getOrNull()

    private fun formatDate(value: Calendar): String = dateFormat.format(value.time)

    /**
     * end is the nominal end of the period; effectiveEnd is the last date for which data is loaded
     * and counted.
     */
    private data class PeriodRange(val start: String, val end: String, val effectiveEnd: String, val year: Int)

    companion object {
        // Seven labels indexed by position, with Monday first to match the Monday-start week; they
        // are used only by the DAY and WEEK trends, which always have seven dates.
        private val WEEK_LABELS = listOf("一", "二", "三", "四", "五", "六", "日")
        const val SOURCE_HEALTH = "health_connect"
        const val SOURCE_SENSOR = "sensor"
        const val READ_STEPS = "android.permission.health.READ_STEPS"
    }
}
