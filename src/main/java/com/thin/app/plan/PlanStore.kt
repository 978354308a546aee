/*
 * Stores one plan profile per signed-in user as a JSON string in the "plan_preferences" store,
 * under a key built from the user id. Both save and load read the user id from the current
 * session, so each account only sees its own profile, and load also checks the userId written
 * inside the JSON. hasPlan is true exactly when load returns a profile.
 */
package com.thin.app.plan

import android.content.Context
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.PreferencesStore
import org.json.JSONObject

object PlanStore {
    private const val PREFS = "plan_preferences"
    private const val KEY_PROFILE = "plan_profile"
    private const val KEY_USER_ID = "userId"

    fun hasPlan(context: Context): Boolean = load(context) != null

    fun load(context: Context): PlanProfile? {
        val session = SessionManager.get().currentSession() ?: return null
        // With no session, or nothing stored under plan_profile_<userId>, load returns null.
        val raw = store(context).getString(profileKey(session.userId)) ?: return null
        // Malformed JSON throws inside runCatching and yields null instead of crashing. Missing
        // int fields read as 0, and a missing weightKg reads as NaN, which fails the check below.
        return runCatching {
            val json = JSONObject(raw)
            PlanProfile(
                sex = json.optInt("sex"),
                birthYear = json.optInt("birthYear"),
                heightCm = json.optInt("heightCm"),
                weightKg = json.optDouble("weightKg").toFloat(),
                targetWeightKg = json.optDouble("targetWeightKg").toFloat(),
                weeks = json.optInt("weeks"),
                goal = json.optInt("goal"),
                activityLevel = json.optInt("activityLevel"),
                startedAtMillis = json.optLong("startedAtMillis"),
            )
                .takeIf {
                    // A profile counts only with nonzero sex, positive height and weight and a
                    // matching embedded userId; other fields such as weeks or targetWeightKg are
                    // not checked.
                    it.sex != 0 &&
                        it.heightCm > 0 &&
                        it.weightKg > 0f &&
                        json.optString(KEY_USER_ID) == session.userId
                }
        }.getOrNull()
    }

    fun save(
        context: Context,
        profile: PlanProfile,
    ) {
        val userId = SessionManager.get().currentSession()?.userId.orEmpty()
        // Without a signed-in user the profile is dropped and nothing is written.
        if (userId.isBlank()) {
            return
        }
        val json =
            JSONObject()
                .put(KEY_USER_ID, userId)
                .put("sex", profile.sex)
                .put("birthYear", profile.birthYear)
                .put("heightCm", profile.heightCm)
                .put("weightKg", profile.weightKg)
                .put("targetWeightKg", profile.targetWeightKg)
                .put("weeks", profile.weeks)
                .put("goal", profile.goal)
                .put("activityLevel", profile.activityLevel)
                .put("startedAtMillis", profile.startedAtMillis)
        store(context).putString(profileKey(userId), json.toString())
    }

    private fun store(context: Context): PreferencesStore = PreferencesStore(context, PREFS)

    private fun profileKey(userId: String): String = "${KEY_PROFILE}_$userId"
}
