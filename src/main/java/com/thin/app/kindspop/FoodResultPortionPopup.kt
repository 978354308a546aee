/*
 * Bottom popup for adjusting a portion as a percent on a ruler view, showing the base calories
 * beside the scaled calories. Ruler changes update the local percent and rewrite the texts. Save
 * passes the percent to onSave and dismisses, and close only dismisses.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.widget.TextView

import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener

import kotlin.math.roundToInt

/**
 * 分量调整弹窗。
 *
 * 仅改 percent，kcal 按 baseKcal 与 percent 计算。
 */
class FoodResultPortionPopup(
    context: Context,
    private val currentPercent: Int,
    private val baseKcal: Double,
    private val onSave: (Int) -> Unit
) : FoodResultBottomPopup(context) {

    /**
     * Clamped to 1..100, so an incoming 0 becomes 1 and 150 becomes 100.
     */
    private var percent = currentPercent.coerceIn(1, 100)

    override fun getImplLayoutId(): Int = R.layout.popup_food_result_portion

    override fun onCreate() {
        super.onCreate()
        val ruler = findViewById<FoodPortionRulerView>(R.id.portionRuler)
        ruler.setPercent(percent)
        bindTexts()

        // Registered after setPercent, so seeding the ruler never reaches this listener.
        ruler.onPercentChanged = {
            percent = it
            bindTexts()
        }

        findViewById<View>(R.id.closeButton).setDebouncedClickListener { dismiss() }
        findViewById<View>(R.id.saveButton).setDebouncedClickListener {
            onSave(percent)
            dismiss()
        }
    }

    private fun bindTexts() {
        findViewById<TextView>(R.id.percentText).text =
            context.getString(R.string.food_result_portion_percent, percent)

        val fromKcal = baseKcal.roundToInt()
        // Scales the base by percent and rounds half up: baseKcal 250.0 at 33 gives 82.5, shown as
        // 83, and at 40 gives exactly 100.
        val toKcal = (baseKcal * percent / 100.0).roundToInt()
        findViewById<TextView>(R.id.fromKcalText).text =
            context.getString(R.string.food_result_kcal_plain, fromKcal)
        findViewById<TextView>(R.id.toKcalText).text =
            context.getString(R.string.food_result_kcal_plain, toKcal)
    }
}
