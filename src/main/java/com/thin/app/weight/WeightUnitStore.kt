/*
 * Keeps the chosen weight display unit in a private preferences file. Nothing stored reads as
 * kilograms.
 */
package com.thin.app.weight

import android.content.Context
import com.thin.app.core.common.PreferencesStore

object WeightUnitStore {
    private const val PREFS = "weight_unit_preferences"
    private const val KEY_UNIT = "display_unit"

    fun load(context: Context): WeightUnit = WeightUnit.fromPreference(PreferencesStore(context, PREFS).getString(KEY_UNIT))

    fun save(context: Context, unit: WeightUnit) {
        PreferencesStore(context, PREFS).putString(KEY_UNIT, unit.preferenceValue)
    }
}
