/*
 * Keeps, on this device, whether the first-run guide has been completed and the last nutrition
 * answers (diet preference, allergens, meals per day, meal scenarios) as one JSON string in the
 * "guide_preferences" store. hasNutritionSelections is true once a snapshot has been saved.
 */
package com.thin.app.guide

import android.content.Context
import com.thin.app.core.common.PreferencesStore
import org.json.JSONArray
import org.json.JSONObject

object GuidePreference {
    private const val PREFS = "guide_preferences"
    private const val KEY_FIRST_GUIDE_COMPLETED = "first_guide_completed"
    private const val KEY_NUTRITION_SELECTIONS = "nutrition_selections"

    fun isFirstGuideCompleted(context: Context): Boolean =
        store(context).getString(KEY_FIRST_GUIDE_COMPLETED) == "true"

    fun markFirstGuideCompleted(context: Context) {
        store(context).putString(KEY_FIRST_GUIDE_COMPLETED, "true")
    }

    fun hasNutritionSelections(context: Context): Boolean =
        store(context).getString(KEY_NUTRITION_SELECTIONS) != null

    fun saveNutritionSelections(context: Context, selections: GuideNutritionSelections) {
        val json = JSONObject()
            .put("dietPreference", selections.dietPreference)
            .put("allergenIndexes", JSONArray(selections.allergenIndexes.sorted()))
            .put("otherAllergen", selections.otherAllergen)
            .put("mealsPerDay", selections.mealsPerDay)
            .put("mealScenarios", JSONArray(selections.mealScenarios.toList()))
        store(context).putString(KEY_NUTRITION_SELECTIONS, json.toString())
    }

    /**
     * Nothing saved, or a malformed snapshot, gives the defaults of GuideNutritionSelections.
     */
    fun loadNutritionSelections(context: Context): GuideNutritionSelections {
        val raw = store(context).getString(KEY_NUTRITION_SELECTIONS) ?: return GuideNutritionSelections()
        return runCatching {
            val json = JSONObject(raw)
            val allergens = json.optJSONArray("allergenIndexes") ?: JSONArray()
            val scenarios = json.optJSONArray("mealScenarios") ?: JSONArray()
            GuideNutritionSelections(
                dietPreference = json.optInt("dietPreference"),
                allergenIndexes = (0 until allergens.length()).map { allergens.getInt(it) }.toSet(),
                otherAllergen = json.optString("otherAllergen"),
                mealsPerDay = json.optInt("mealsPerDay", 3),
                mealScenarios = (0 until scenarios.length()).map { scenarios.getString(it) }.toSet(),
            )
        }.getOrDefault(GuideNutritionSelections())
    }

    private fun store(context: Context): PreferencesStore = PreferencesStore(context, PREFS)
}
