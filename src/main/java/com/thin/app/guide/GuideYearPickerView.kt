/*
 * The birth-year wheel of the guide: years from 80 to 10 years before the current year (the ages
 * PlanRules accepts). onYearChanged fires for every change of the centred year and also when a
 * year is set from code, so the caller's field and age text follow the picker.
 */
package com.thin.app.guide

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker
import java.util.Calendar

class GuideYearPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : NumberPicker(context, attrs) {
    private var onYearChanged: ((Int) -> Unit)? = null

    init {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        minValue = currentYear - 80
        maxValue = currentYear - 10
        wrapSelectorWheel = false
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        setOnValueChangedListener { _, _, year -> onYearChanged?.invoke(year) }
    }

    fun setOnYearChanged(listener: (Int) -> Unit) {
        onYearChanged = listener
    }

    /**
     * A year outside the range is moved to its nearest end.
     */
    fun setSelectedYear(year: Int) {
        value = year.coerceIn(minValue, maxValue)
        onYearChanged?.invoke(value)
    }
}
