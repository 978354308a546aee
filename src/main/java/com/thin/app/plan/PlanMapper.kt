/*
 * Converts local integer codes into the API's form values and rebuilds a PlanProfile from a server
 * SlimPlanPayload. Wherever the payload lacks a value, it takes that field from a fallback
 * profile.
 */
package com.thin.app.plan

import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

object PlanMapper {
    /**
     * Local sex 2 becomes 1. Every other value, including unknown codes, becomes 0.
     */
    fun apiGender(sex: Int): Int = if (sex == 2) 1 else 0

    /**
     * Any code other than 2 or 3 becomes "lose", which toProfile maps back to goal 1.
     */
    fun apiGoal(goal: Int): String = when (goal) {
        2 -> "gain"
        3 -> "maintain"
        else -> "lose"
    }

    fun apiActivity(level: Int): String = when (level) {
        2 -> "light"
        3 -> "moderate"
        4 -> "high"
        5 -> "extreme"
        else -> "sedentary"
    }

    /**
     * Only the year is known, so the date is pinned to January 1.
     */
    fun birthday(birthYear: Int): String = String.format(Locale.US, "%d-01-01", birthYear)

    /**
     * Locale.US keeps a dot as the separator, so 70.46f gives "70.5".
     */
    fun decimal(value: Float): String = String.format(Locale.US, "%.1f", value)

    fun todayDate(): String {
        val c = Calendar.getInstance()
        return String.format(
            Locale.US,
            "%04d-%02d-%02d",
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH) + 1,
            c.get(Calendar.DAY_OF_MONTH),
        )
    }

    fun toProfile(payload: SlimPlanPayload, fallback: PlanProfile): PlanProfile {
        val birthYear = payload.birthday?.take(4)?.toIntOrNull() ?: fallback.birthYear
        val goalDays = payload.goalDays ?: (fallback.weeks * 7)
        // weeks rounds goalDays / 7 and clamps the result to 1..20. For example, 45 days gives
        // 6.43, so 6 weeks, and 0 days gives 1. startedAtMillis is always reset to the current
        // time.
        return PlanProfile(
            // API gender 0/1 maps to local sex 1/2
            sex = when (payload.gender) {
                0 -> 1
                1 -> 2
                else -> fallback.sex
            },
            birthYear = birthYear,
            heightCm = payload.height?.roundToInt() ?: fallback.heightCm,
            weightKg = payload.weight?.toFloat() ?: fallback.weightKg,
            targetWeightKg = payload.targetWeight?.toFloat() ?: fallback.targetWeightKg,
            weeks = (goalDays / 7f).roundToInt().coerceIn(1, 20),
            goal = when (payload.goal) {
                "gain" -> 2
                "maintain" -> 3
                else -> 1
            },
            activityLevel = when (payload.activityLevel) {
                "light" -> 2
                "moderate" -> 3
                "high" -> 4
                "extreme" -> 5
                else -> 1
            },
            startedAtMillis = System.currentTimeMillis(),
        )
    }
}
