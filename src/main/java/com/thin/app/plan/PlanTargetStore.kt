/*
 * Resolves daily calorie, water and step targets. Per-user values saved in
 * "plan_target_preferences" come first. Next come values from PlanRules.evaluate on the plan
 * profile, and last the fixed 1350 kcal, 2000 ml and 8000 steps when there is no profile. save
 * writes the three targets with the user id, which resolve checks before trusting them.
 */
package com.thin.app.plan

import android.content.Context
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.PreferencesStore
import org.json.JSONObject

object PlanTargetStore {
    private const val PREFS = "plan_target_preferences"
    private const val KEY_TARGETS = "targets"
    private const val KEY_USER_ID = "userId"

    fun resolve(
        context: Context,
        profile: PlanProfile? = PlanStore.load(context),
    ): PlanTargets {
        val defaults =
            profile?.let { PlanRules.evaluate(it) }?.let {
                PlanTargets(it.dailyBudgetKcal, it.waterMl, it.steps)
            } ?: PlanTargets(1350, 2000, 8000)
        val userId = SessionManager.get().currentSession()?.userId.orEmpty()
        if (userId.isBlank()) {
            return defaults
        }
        val raw =
            PreferencesStore(context, PREFS).getString(targetsKey(userId))
                ?: return defaults
        return runCatching {
            val json = JSONObject(raw)
            // Because runCatching is inline, this return leaves resolve itself, giving the
            // defaults when the JSON belongs to another user.
            if (json.optString(KEY_USER_ID) != userId) {
                return defaults
            }
            // Each field falls back on its own: a stored calorieKcal of 0 with a profile budget of
            // 1600 gives 1600, while a stored waterMl of 2500 still wins.
            PlanTargets(
                calorieKcal = json.optInt("calorieKcal").takeIf { it > 0 } ?: defaults.calorieKcal,
                waterMl = json.optInt("waterMl").takeIf { it > 0 } ?: defaults.waterMl,
                steps = json.optInt("steps").takeIf { it > 0 } ?: defaults.steps,
            )
        }.getOrDefault(defaults)
    }

    fun save(
        context: Context,
        targets: PlanTargets,
    ) {
        val userId = SessionManager.get().currentSession()?.userId.orEmpty()
        if (userId.isBlank()) {
            return
        }
        val json =
            JSONObject()
                .put(KEY_USER_ID, userId)
                .put("calorieKcal", targets.calorieKcal)
                .put("waterMl", targets.waterMl)
                .put("steps", targets.steps)
        PreferencesStore(context, PREFS).putString(targetsKey(userId), json.toString())
    }

    private fun targetsKey(userId: String): String = "${KEY_TARGETS}_$userId"
}
