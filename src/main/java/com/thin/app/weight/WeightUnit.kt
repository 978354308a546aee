/*
 * The three weight units the screens can show. Weights are kept in kilograms everywhere and only
 * converted here for display: one kilogram is two jin and about 2.2046 pounds. preferenceValue is
 * the text stored locally and sent to the server as display_unit.
 */
package com.thin.app.weight

import com.thin.app.R
import java.util.Locale
import kotlin.math.roundToInt

enum class WeightUnit(
    val preferenceValue: String,
    val labelRes: Int,
    val symbolRes: Int,
    private val perKilogram: Float,
) {
    KILOGRAM("kg", R.string.weight_unit_kilogram, R.string.weight_unit_kg, 1f),
    JIN("jin", R.string.weight_unit_jin, R.string.weight_unit_jin, 2f),
    POUND("lb", R.string.weight_unit_pound, R.string.weight_unit_lb, 2.2046226f);

    fun fromKilograms(kilograms: Float): Float = kilograms * perKilogram

    fun toKilograms(value: Float): Float = value / perKilogram

    /** The kilogram value in this unit, rounded to one decimal: 60.5 kg gives 133.4 lb. */
    fun roundedDisplayValue(kilograms: Float): Float = (fromKilograms(kilograms) * 10f).roundToInt() / 10f

    /** One-decimal text of the kilogram value in this unit, with a dot as separator. */
    fun format(kilograms: Float): String = String.format(Locale.US, "%.1f", roundedDisplayValue(kilograms))

    companion object {
        /** An unknown or missing value reads as kilograms. */
        fun fromPreference(value: String?): WeightUnit = entries.firstOrNull { it.preferenceValue == value } ?: KILOGRAM
    }
}
