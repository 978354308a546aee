/*
 * Shows an editable bottom popup for a recognized food result. The constructor state is copied
 * into local fields, so edits change only those copies. Each row opens a sub-popup through
 * ShowPopUtils, and that popup's callback updates one field and calls bindRows to redraw every
 * row. Nutrition is stored as baseline values and scaled by percent only for display. Entered
 * totals are divided back to baseline before being stored. Confirm passes the current copies to
 * onConfirm and then dismisses.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.thin.app.R
import com.thin.app.camera.FoodRecognizeUiState
import com.thin.app.core.common.ext.setDebouncedClickListener
import java.util.Calendar
import kotlin.math.roundToInt

class FoodResultEditPopup(
    context: Context,
    private val state: FoodRecognizeUiState,
    private val onConfirm: (FoodResultEditResult) -> Unit
) : FoodResultBottomPopup(context) {

    /**
     * Working copies that are edited in place; recordTime is cloned so changing its fields never
     * touches the Calendar held by state.
     */
    private var nutrition = state.nutritionBaseline
    private var percent = state.percent
    private var mealType = state.mealType
    private var recordTime = state.recordTime.clone() as Calendar

    override fun getImplLayoutId(): Int = R.layout.popup_food_result_edit

    /**
     * Returns the screen height minus the status bar and a 12dp gap, never below zero. For
     * example, 2400 px minus an 80 px status bar minus 36 px (12 × density 3) gives 2284.
     */
    override fun getMaxHeight(): Int {
        // getIdentifier returns 0 when the dimension is not found, so that case counts the status
        // bar as 0 px.
        val statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (statusBarHeightId > 0) {
            resources.getDimensionPixelSize(statusBarHeightId)
        } else {
            0
        }
        val gap = (12 * resources.displayMetrics.density).roundToInt()
        return (resources.displayMetrics.heightPixels - statusBarHeight - gap).coerceAtLeast(0)
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<EditText>(R.id.nameInput).apply {
            setText(state.foodName)
            // Puts the cursor after the prefilled name.
            setSelection(text.length)
        }
        findViewById<EditText>(R.id.noteInput).setText(state.note)
        bindRows()

        findViewById<View>(R.id.closeButton).setDebouncedClickListener { dismiss() }
        findViewById<View>(R.id.confirmButton).setDebouncedClickListener {
            val foodName = findViewById<EditText>(R.id.nameInput).text.toString()
            val note = findViewById<EditText>(R.id.noteInput).text.toString()
            // Weight and the macros are passed as baseline values, with percent passed alongside
            // them rather than applied. The name and note are read from the inputs only at this
            // point.
            onConfirm(
                FoodResultEditResult(
                    nutrition.weightG,
                    nutrition.calories,
                    nutrition.carbohydrates,
                    nutrition.protein,
                    nutrition.fat,
                    percent,
                    mealType,
                    recordTime.clone() as Calendar,
                    foodName,
                    note
                )
            )
            dismiss()
        }
        findViewById<View>(R.id.timeHeader).setDebouncedClickListener {
            // The chosen time is cloned before it is stored, so the picker's Calendar is not
            // shared.
            ShowPopUtils.showFoodResultTime(context, recordTime) { time ->
                recordTime = time.clone() as Calendar
                bindRows()
            }
        }
        findViewById<View>(R.id.portionRow).setDebouncedClickListener {
            // The portion picker receives calories scaled at 100 as its reference, together with
            // the current percent.
            ShowPopUtils.showFoodResultPortion(context, percent, nutrition.scale(nutrition.calories, 100)) {
                percent = it
                bindRows()
            }
        }
        findViewById<View>(R.id.mealRow).setDebouncedClickListener {
            ShowPopUtils.showFoodResultMeal(context, mealType) {
                mealType = it
                bindRows()
            }
        }
        // Weight is stored as entered and shown unscaled, so unlike the other amounts it skips the
        // percent conversion.
        findViewById<View>(R.id.weightRow).setDebouncedClickListener {
            ShowPopUtils.showBottom(
                context,
                FoodResultAmountPopup(
                    context,
                    R.string.food_result_adjust_weight,
                    R.string.food_detail_unit_g,
                    nutrition.weightG
                ) { weight ->
                    nutrition = nutrition.copy(weightG = weight)
                    bindRows()
                }
            )
        }
        findViewById<View>(R.id.kcalRow).setDebouncedClickListener {
            // Calorie editing is refused with a toast when calories or originWeightG is zero or
            // below.
            if (nutrition.calories <= 0.0 || nutrition.originWeightG <= 0.0) {
                Toast.makeText(context, R.string.food_result_zero_calories, Toast.LENGTH_SHORT).show()
                return@setDebouncedClickListener
            }
            ShowPopUtils.showBottom(
                context,
                FoodResultAmountPopup(
                    context,
                    R.string.food_result_adjust_calories,
                    R.string.food_result_unit_kcal,
                    nutrition.scale(nutrition.calories, percent)
                ) { total ->
                    // Convert the entered portion total back to the baseline value
                    val baseFactor = nutrition.scale(1.0, percent)
                    // For example, at a factor of 1.5, entering 450 stores 300. When the factor is
                    // not positive the value is left as it was, but the rows are still redrawn.
                    if (baseFactor > 0.0) nutrition = nutrition.copy(calories = total / baseFactor)
                    bindRows()
                }
            )
        }
        findViewById<View>(R.id.carbsRow).setDebouncedClickListener {
            // The callback only assigns the value; showMacroInput handles scaling, conversion and
            // the redraw.
            showMacroInput(R.string.food_result_adjust_carbohydrates, nutrition.carbohydrates) {
                nutrition = nutrition.copy(carbohydrates = it)
            }
        }
        findViewById<View>(R.id.proteinRow).setDebouncedClickListener {
            showMacroInput(R.string.food_result_adjust_protein, nutrition.protein) {
                nutrition = nutrition.copy(protein = it)
            }
        }
        findViewById<View>(R.id.fatRow).setDebouncedClickListener {
            showMacroInput(R.string.food_result_adjust_fat, nutrition.fat) {
                nutrition = nutrition.copy(fat = it)
            }
        }
    }

    /**
     * Shared by the carbs, protein and fat rows. It opens an input prefilled with the value scaled
     * by percent and passes the baseline-converted entry to onValue.
     */
    private fun showMacroInput(titleRes: Int, value: Double, onValue: (Double) -> Unit) {
        ShowPopUtils.showBottom(
            context,
            FoodResultAmountPopup(
                context,
                titleRes,
                R.string.food_detail_unit_g,
                nutrition.scale(value, percent)
            ) { total ->
                // Convert the entered portion total back to the baseline value
                val baseFactor = nutrition.scale(1.0, percent)
                if (baseFactor > 0.0) onValue(total / baseFactor)
                bindRows()
            }
        )
    }

    /**
     * Rewrites every row from the current fields, so any single edit refreshes all the values that
     * depend on it. Percent changes, for example, rescale calories and the macros.
     */
    private fun bindRows() {
        val displayedCalories = nutrition.scale(nutrition.calories, percent)
        // One is added to the month because Calendar.MONTH counts from zero.
        findViewById<TextView>(R.id.timeHeaderText).text = context.getString(
            R.string.food_result_edit_time_header,
            recordTime.get(Calendar.MONTH) + 1,
            recordTime.get(Calendar.DAY_OF_MONTH),
            recordTime.get(Calendar.HOUR_OF_DAY),
            recordTime.get(Calendar.MINUTE)
        )
        findViewById<TextView>(R.id.weightValue).text = formatFoodAmount(nutrition.weightG)
        findViewById<TextView>(R.id.portionValue).text = percent.toString()
        findViewById<TextView>(R.id.mealValue).text = context.getString(mealType.labelRes)
        // Calories are shown as a rounded whole number.
        findViewById<TextView>(R.id.kcalValue).text = displayedCalories.roundToInt().toString()
        // Macros are shown scaled by percent, while the stored values stay at baseline.
        findViewById<TextView>(R.id.carbsValue).text = formatFoodAmount(nutrition.scale(nutrition.carbohydrates, percent))
        findViewById<TextView>(R.id.proteinValue).text = formatFoodAmount(nutrition.scale(nutrition.protein, percent))
        findViewById<TextView>(R.id.fatValue).text = formatFoodAmount(nutrition.scale(nutrition.fat, percent))
    }
}
