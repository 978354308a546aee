/*
 * Stores per-account takeaway-lock settings in a SharedPreferences file keyed by user id, and
 * turns them into a lock decision. Monitoring switches, the nightly period, challenge targets and
 * a cached calorie figure for one day are kept here. reason() first checks login, package
 * selection and VIP, then currentReason() passes today's stored values and the clock to
 * lockReason. Writes use apply(), so they are asynchronous. Construction runs a one-time
 * challenge-count migration, and the companion's tracksFasting reads the same per-account file
 * without an instance.
 */
package com.thin.app.takeaway

import android.content.Context
import android.content.SharedPreferences
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.VipAccess
import com.thin.app.fasting.FastingLockScreen
import com.thin.app.home.DietTodayPayload
import com.thin.app.plan.PlanRules
import com.thin.app.plan.PlanStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

internal class TakeawayLockStore(context: Context) {
    private val appContext = context.applicationContext
    /**
     * The file is picked once, at construction, falling back to "guest" when there is no session;
     * an instance built before login keeps using that file, so create a new store after the
     * account changes.
     */
    val preferences = run {
        val userId = SessionManager.get().currentSession()?.userId ?: "guest"
        accountPreferences(context, userId)
    }

    init {
        // Init blocks and property initialisers run in declaration order, so preferences is
        // already set here and every later count read sees migrated values.
        migrateChallengeCounts()
    }

    /**
     * If the flag was never written, an account that already has a stored package list counts as
     * having accepted.
     */
    var appListDisclosureAccepted: Boolean
        get() = preferences.getBoolean(APP_LIST_DISCLOSURE_ACCEPTED_KEY, preferences.contains("packages"))
        set(value) = preferences.edit().putBoolean(APP_LIST_DISCLOSURE_ACCEPTED_KEY, value).apply()

    var sportsIntroShown: Boolean
        get() = preferences.getBoolean(SPORTS_INTRO_KEY, false)
        set(value) = preferences.edit().putBoolean(SPORTS_INTRO_KEY, value).apply()

    var autoStartConfirmed: Boolean
        get() = preferences.getBoolean(AUTO_START_CONFIRMED_KEY, false)
        set(value) = preferences.edit().putBoolean(AUTO_START_CONFIRMED_KEY, value).apply()

    var enableWarningSuppressed: Boolean
        get() = preferences.getBoolean(ENABLE_WARNING_SUPPRESSED_KEY, false)
        set(value) = preferences.edit().putBoolean(ENABLE_WARNING_SUPPRESSED_KEY, value).apply()

    /**
     * toSet() copies on read and on write, so callers never hold or mutate the set instance that
     * SharedPreferences returned.
     */
    var packages: Set<String>
        get() = preferences.getStringSet("packages", emptySet())!!.toSet()
        set(value) { preferences.edit().putStringSet("packages", value.toSet()).apply() }

    var caloriesEnabled: Boolean
        get() = preferences.getBoolean(KEY_CALORIES, false)
        set(value) = setMonitoring(KEY_CALORIES, value)

    var scheduleEnabled: Boolean
        get() = preferences.getBoolean(KEY_SCHEDULE, false)
        set(value) = setMonitoring(KEY_SCHEDULE, value)

    var fastingEnabled: Boolean
        get() = preferences.getBoolean(KEY_FASTING, false)
        set(value) = setMonitoring(KEY_FASTING, value)

    /**
     * Reads the switch's old value before the edit is applied and passes the old value, the new
     * value and the stored release date to releaseDateAfterSwitch. The release date is written in
     * the same apply as the switch.
     */
    private fun setMonitoring(key: String, enabled: Boolean) {
        preferences.edit()
            .putBoolean(key, enabled)
            .putString(
                KEY_RELEASED_DATE,
                releaseDateAfterSwitch(
                    preferences.getString(KEY_RELEASED_DATE, null),
                    preferences.getBoolean(key, false),
                    enabled
                )
            )
            .apply()
    }

    val releasedToday: Boolean
        get() = isReleasedToday(preferences.getString(KEY_RELEASED_DATE, null), today())

    /**
     * Minutes since midnight: the defaults are 1320 (22:00) and 420 (07:00), so a period can wrap
     * past midnight.
     */
    val start get() = preferences.getInt(KEY_START, 22 * 60)
    val end get() = preferences.getInt(KEY_END, 7 * 60)
    fun savePeriod(start: Int, end: Int) {
        // Both ends must be in 0..1439 and differ; savePeriod(1320, 420) passes, while
        // savePeriod(600, 600) throws IllegalArgumentException. Saving a period also turns
        // scheduling on and recomputes the release date.
        require(start in 0..1439 && end in 0..1439 && start != end)
        preferences.edit()
            .putInt(KEY_START, start)
            .putInt(KEY_END, end)
            .putBoolean(KEY_SCHEDULE, true)
            .putString(
                KEY_RELEASED_DATE,
                releaseDateAfterSwitch(preferences.getString(KEY_RELEASED_DATE, null), scheduleEnabled, true)
            )
            .apply()
    }

    /**
     * The read clamps to the list's indices, so a stored 7 reads as 3 and -1 reads as 0; the
     * setter stores any value unchanged.
     */
    var challenge: Int
        get() = preferences.getInt(KEY_CHALLENGE, 0).coerceIn(0, challengeNames.lastIndex)
        set(value) = preferences.edit().putInt(KEY_CHALLENGE, value).apply()

    /**
     * Returns the stored target clamped to 10..500, or 10 if none is stored. An out-of-range value
     * such as 800 is returned as 500 and also written back.
     */
    fun count(index: Int): Int {
        require(index in challengeNames.indices)
        val key = KEY_COUNT + index
        val stored = preferences.getInt(key, DEFAULT_CHALLENGE_COUNT)
        val safe = stored.coerceIn(MIN_CHALLENGE_COUNT, MAX_CHALLENGE_COUNT)
        if (stored != safe) preferences.edit().putInt(key, safe).apply()
        return safe
    }
    fun setCount(index: Int, value: Int) {
        require(index in challengeNames.indices)
        preferences.edit().putInt(KEY_COUNT + index, value.coerceIn(MIN_CHALLENGE_COUNT, MAX_CHALLENGE_COUNT)).apply()
    }

    /**
     * The schema marker makes this run once per preference file: it rewrites count_0 to count_3
     * and then stores version 1, so later constructions return at the first check.
     */
    private fun migrateChallengeCounts() {
        if (preferences.getInt(CHALLENGE_COUNT_SCHEMA_KEY, 0) >= CHALLENGE_COUNT_SCHEMA_VERSION) return
        val editor = preferences.edit()
        challengeNames.indices.forEach { index ->
            val key = KEY_COUNT + index
            val stored = preferences.getInt(key, DEFAULT_CHALLENGE_COUNT)
            // 俯卧撑次数重置为默认值，其余项限定在合法范围内
            val safe = if (index == PUSH_UP_INDEX) DEFAULT_CHALLENGE_COUNT else stored.coerceIn(
                MIN_CHALLENGE_COUNT,
                MAX_CHALLENGE_COUNT
            )
            editor.putInt(key, safe)
        }
        editor.putInt(CHALLENGE_COUNT_SCHEMA_KEY, CHALLENGE_COUNT_SCHEMA_VERSION).apply()
    }

    fun cacheDiet(date: String, data: DietTodayPayload) {
        // Only today's payload is cached: the date argument must equal today(), and the payload's
        // own date must be blank or the same.
        if (date != today() || !(data.date.isNullOrBlank() || data.date == date)) return
        // The budget is the payload's calorieTarget when it is finite and positive, else the daily
        // budget from the saved plan. If neither exists, or consumed is NaN or negative such as
        // -5, the method returns and the previous cache stays. A consumed value of 0 is kept.
        val budget = data.calorieTarget?.takeIf { it.isFinite() && it > 0 } ?: PlanStore.load(appContext)?.let {
            PlanRules.evaluate(it).dailyBudgetKcal.toDouble()
        }
        val consumed = data.totalCalories?.takeIf { it.isFinite() && it >= 0 } ?: return
        budget ?: return
        preferences.edit().putString(KEY_DIET_DATE, date)
            .putString(KEY_CONSUMED, consumed.toString())
            .putString(KEY_TARGET, budget.toString())
            .apply()
    }

    fun reason(packageName: String): LockReason? {
        // Null means no lock. The checks short-circuit in order: login, then package selection,
        // then VIP.
        if (!SessionManager.get().isLoggedIn() || packageName !in packages || !VipAccess.isVip()) return null
        return currentReason()
    }

    /**
     * Builds a single-line log of every input to the decision, and a null result prints ALLOW.
     * Consumed and target print null when the cached diet date is not today.
     */
    fun diagnostics(packageName: String, result: LockReason?): String {
        val today = today()
        val hasDiet = preferences.getString(KEY_DIET_DATE, null) == today
        val c = Calendar.getInstance()
        val minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)
        return "package=$packageName loggedIn=${SessionManager.get().isLoggedIn()} selected=${packageName in packages} " +
            "selectedCount=${packages.size} vip=${VipAccess.isVip()} caloriesEnabled=$caloriesEnabled " +
            "dietCurrent=$hasDiet consumed=${if (hasDiet) preferences.getString(KEY_CONSUMED, null) else null} " +
            "target=${if (hasDiet) preferences.getString(KEY_TARGET, null) else null} scheduleEnabled=$scheduleEnabled " +
            "minute=$minute period=$start-$end fastingEnabled=$fastingEnabled releasedToday=$releasedToday result=${result ?: "ALLOW"}"
    }

    /**
     * releasedToday compares this stored date with today().
     */
    fun releaseAllToday() {
        preferences.edit().putString(KEY_RELEASED_DATE, today()).apply()
    }

    private fun currentReason(): LockReason? {
        val c = Calendar.getInstance()
        // Calorie values cached on another day are passed as null, so a stale figure never counts
        // toward a lock.
        val hasDiet = preferences.getString(KEY_DIET_DATE, null) == today()
        return lockReason(
            calorieEnabled = caloriesEnabled,
            consumed = if (hasDiet) preferences.getString(KEY_CONSUMED, null)?.toDoubleOrNull() else null,
            target = if (hasDiet) preferences.getString(KEY_TARGET, null)?.toDoubleOrNull() else null,
            scheduleEnabled = scheduleEnabled,
            minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE),
            start = start,
            end = end,
            releasedDate = preferences.getString(KEY_RELEASED_DATE, null),
            today = today(),
            fastingEnabled = fastingEnabled,
            fastingActive = fastingEnabled && FastingLockScreen.isTakeawayFastingActive()
        )
    }

    companion object {
        /**
         * Only MIN_CHALLENGE_COUNT is public; the other bounds stay private to this store.
         */
        const val MIN_CHALLENGE_COUNT = 10
        private const val MAX_CHALLENGE_COUNT = 500
        private const val DEFAULT_CHALLENGE_COUNT = 10
        private const val CHALLENGE_COUNT_SCHEMA_VERSION = 1
        private const val PUSH_UP_INDEX = 3
        val challengeNames = listOf("深蹲", "开合跳", "高抬腿", "俯卧撑")
        /**
         * Dates and the minute clock use the device's default time zone, and Locale.US keeps the
         * digits ASCII. For example, time(90) gives "01:30".
         */
        fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        fun time(minute: Int) = "%02d:%02d".format(Locale.US, minute / 60, minute % 60)
        private const val KEY_CALORIES = "calories"
        private const val KEY_SCHEDULE = "schedule"
        private const val KEY_START = "start"
        private const val KEY_END = "end"
        private const val KEY_CHALLENGE = "challenge"
        private const val KEY_COUNT = "count_"
        private const val CHALLENGE_COUNT_SCHEMA_KEY = "challenge_count_schema"
        private const val KEY_DIET_DATE = "diet_date"
        private const val KEY_CONSUMED = "consumed"
        private const val KEY_TARGET = "target"
        private const val KEY_RELEASED_DATE = "released_date"
        private const val KEY_FASTING = "fasting"
        private const val APP_LIST_DISCLOSURE_ACCEPTED_KEY = "app_list_disclosure_accepted"
        private const val SPORTS_INTRO_KEY = "sports_intro_shown"
        private const val AUTO_START_CONFIRMED_KEY = "auto_start_confirmed"
        private const val ENABLE_WARNING_SUPPRESSED_KEY = "enable_warning_suppressed"

        /**
         * 断食统计需满足：VIP + 账号级断食开关 + 至少选择了一个应用（且前台应用在其中）+ 无障碍服务已开启。
         */
        internal fun tracksFasting(context: Context, foregroundPackage: String? = null): Boolean {
            // Unlike an instance, this returns false when there is no session instead of reading
            // the guest file, and it checks VIP against that session. A null foregroundPackage
            // skips the membership check.
            val session = SessionManager.get().currentSession() ?: return false
            if (!VipAccess.isVip(session)) return false
            val preferences = accountPreferences(context, session.userId)
            if (!preferences.getBoolean(KEY_FASTING, false)) return false
            val selected = preferences.getStringSet("packages", emptySet()).orEmpty()
            return selected.isNotEmpty() &&
                (foregroundPackage == null || foregroundPackage in selected) &&
                TakeawayAccessibilityService.enabled(context)
        }

        /**
         * Each account gets its own private file named "takeaway_lock_" plus the id, so switches
         * and counts never leak between users.
         */
        private fun accountPreferences(context: Context, userId: String?): SharedPreferences =
            context.applicationContext.getSharedPreferences("takeaway_lock_$userId", Context.MODE_PRIVATE)
    }
}
