/*
 * Builds an onboarding step, entirely in code, where the user picks any number of meal scenarios
 * from four fixed rows. A back button, step indicator, title and subtitle sit at fixed dp margins
 * inside a FrameLayout. The selection lives in selectedValues: tapping a row toggles its key, and
 * renderSelection repaints every row from that set. The host reads a copy of the selection, or
 * replaces it, through mealScenarios. The back button does nothing unless the host assigns onBack.
 */
package com.thin.app.guide

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.thin.app.R

class GuideMealScenarioStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var onBack: (() -> Unit)? = null

    fun setOnBack(listener: () -> Unit) {
        onBack = listener
    }

    /**
     * Holds the row keys of the selected scenarios in the order they were added.
     */
    private val selectedValues = linkedSetOf<String>()

    private data class ScenarioRow(
        val value: String,
        val root: LinearLayout,
        val title: TextView,
        val check: ImageView
    )

    /**
     * Filled once in init in display order. renderSelection walks this list, so rows that are not
     * in it never show any selection state.
     */
    private val rows = mutableListOf<ScenarioRow>()

    fun getMealScenarios(): Set<String> = selectedValues.toSet()

    fun setMealScenarios(value: Set<String>) {
        // Clearing first makes assignment replace the selection instead of merging with it.
        // Keys rejected by GuideNutritionPlanRules.isKnownMealScenario are dropped.
        selectedValues.clear()
        selectedValues.addAll(value.filter { GuideNutritionPlanRules.isKnownMealScenario(it) })
        renderSelection()
    }

    init {
        val back = ImageView(context).apply {
            setImageResource(R.drawable.ic_guide_nutrition_back)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(dp(12), dp(12), dp(12), dp(12))
            contentDescription = context.getString(R.string.guide_back)
            setOnClickListener { onBack?.invoke() }
        }
        addView(back, frameParams(44, 44, 25, 48))

        val indicator = label(R.string.guide_step_meal_scenario_indicator, 11).apply {
            gravity = Gravity.END
        }
        // Gravity is top-end, so the 39dp end margin places the indicator from the right edge.
        addView(indicator, frameParams(80, 24, 0, 61, 39, Gravity.TOP or Gravity.END))

        addView(label(R.string.guide_step_meal_scenario_title, 25, bold = true), frameParams(LayoutParams.WRAP_CONTENT, 42, 41, 102))
        addView(label(R.string.guide_step_meal_scenario_subtitle, 12).apply {
            maxLines = 2
        }, frameParams(LayoutParams.MATCH_PARENT, 48, 41, 143, 40))

        val rowsContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        // A key assigned through mealScenarios shows as selected only if it also appears in this
        // list.
        listOf(
            "home" to R.string.guide_meal_scenario_home,
            "canteen" to R.string.guide_meal_scenario_canteen,
            "takeout" to R.string.guide_meal_scenario_takeout,
            "convenience" to R.string.guide_meal_scenario_convenience
        ).forEachIndexed { index, (value, title) ->
            val row = createRow(value, title)
            rows += row
            val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(54)).apply {
                // Index 3 is the last row, so the 10dp margin falls only between rows.
                if (index != 3) bottomMargin = dp(10)
            }
            rowsContainer.addView(row.root, params)
        }
        addView(rowsContainer, frameParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 40, 175, 40))
        // Paints the initial state, because the mealScenarios setter may never be called.
        renderSelection()
    }

    private fun createRow(value: String, @StringRes titleRes: Int): ScenarioRow {
        val icon = ImageView(context).apply {
            // Any value not matched here, including "home", gets the home icon.
            setImageResource(
                when (value) {
                    "canteen" -> R.drawable.ic_guide_meal_canteen
                    "takeout" -> R.drawable.ic_guide_meal_takeout
                    "convenience" -> R.drawable.ic_guide_meal_convenience
                    else -> R.drawable.ic_guide_meal_home
                }
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        val title = label(titleRes, 14)
        val check = ImageView(context).apply {
            setImageResource(R.drawable.ic_circle_green_select)
        }
        val root = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            setPadding(dp(16), 0, dp(14), 0)
            addView(icon, LinearLayout.LayoutParams(dp(30), dp(30)))
            addView(title, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
                marginStart = dp(12)
            })
            addView(check, LinearLayout.LayoutParams(dp(20), dp(20)))
            setOnClickListener {
                // add returns false when the key is already present, so the first tap selects the
                // row and a second tap removes it.
                if (!selectedValues.add(value)) selectedValues.remove(value)
                renderSelection()
            }
        }
        return ScenarioRow(value, root, title, check)
    }

    private fun renderSelection() {
        rows.forEach { row ->
            val selected = row.value in selectedValues
            row.root.background = ContextCompat.getDrawable(
                context,
                if (selected) R.drawable.bg_guide_option_selected else R.drawable.bg_guide_option_normal
            )
            row.title.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (selected) R.color.brand_primary else android.R.color.black
                )
            )
            // INVISIBLE keeps the 20dp check slot, so the title's width does not change when the
            // selection changes.
            row.check.visibility = if (selected) VISIBLE else INVISIBLE
        }
    }

    private fun label(@StringRes textRes: Int, sizeSp: Int, bold: Boolean = false): TextView {
        return TextView(context).apply {
            setText(textRes)
            setTextColor(Color.rgb(17, 17, 17))
            textSize = sizeSp.toFloat()
            includeFontPadding = false
            if (bold) setTypeface(typeface, android.graphics.Typeface.BOLD)
        }
    }

    /**
     * Only sizes above zero are treated as dp and converted. MATCH_PARENT (-1) and WRAP_CONTENT
     * (-2) pass through unchanged.
     */
    private fun frameParams(width: Int, height: Int, start: Int, top: Int, end: Int = 0, gravity: Int = Gravity.START or Gravity.TOP): LayoutParams {
        return LayoutParams(
            if (width > 0) dp(width) else width,
            if (height > 0) dp(height) else height,
            gravity
        ).apply {
            marginStart = dp(start)
            topMargin = dp(top)
            marginEnd = dp(end)
        }
    }

    private fun dp(value: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel, so 10dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28px.
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }
}
