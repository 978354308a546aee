/*
 * Bottom popup for editing one weight entry, with a ruler to pick the weight, a three-way unit
 * switch and a time row. The ruler listener, the unit buttons and the time picker each update
 * selectedWeight, selectedUnit or selectedTime, and confirm passes those values to onConfirm. In
 * workout mode the popup hides delete, the recalculation checkbox and time editing, narrows the
 * ruler range and does not store the chosen unit.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.weight.WeightUnit
import com.thin.app.weight.WeightUnitStore
import java.util.Calendar
import java.util.Locale

class WeightEditPopup(
    context: Context,
    private val initialWeight: Float,
    private val initialTime: Calendar,
    private val canDelete: Boolean,
    private val initialUnit: WeightUnit,
    private val onUnitChanged: (WeightUnit) -> Unit,
    private val onConfirm: (Float, Calendar, Boolean) -> Unit,
    private val onDelete: (() -> Unit)? = null,
    private val forWorkout: Boolean = false
) : FoodResultBottomPopup(context) {

    private lateinit var ruler: WeightEditRulerView
    private lateinit var weightValue: TextView
    private lateinit var weightUnit: TextView
    private lateinit var timeText: TextView
    private lateinit var unitJin: TextView
    private lateinit var unitKilogram: TextView
    private lateinit var unitPound: TextView
    private var selectedWeight: Float = initialWeight
    private var selectedUnit: WeightUnit = initialUnit
    /**
     * The caller's Calendar is cloned so that picking a new time never changes the object that was
     * passed in.
     */
    private var selectedTime: Calendar = initialTime.clone() as Calendar

    override fun getImplLayoutId(): Int = R.layout.popup_weight_edit

    override fun onCreate() {
        super.onCreate()
        ruler = findViewById(R.id.weightRuler)
        weightValue = findViewById(R.id.weightValue)
        weightUnit = findViewById(R.id.weightUnit)
        timeText = findViewById(R.id.timeText)
        unitJin = findViewById(R.id.unitJin)
        unitKilogram = findViewById(R.id.unitKilogram)
        unitPound = findViewById(R.id.unitPound)
        val deleteButton = findViewById<LinearLayout>(R.id.deleteButton)
        val recalculateCalories = findViewById<CheckBox>(R.id.recalculateCalories)

        deleteButton.visibility = if (canDelete && !forWorkout) View.VISIBLE else View.GONE
        recalculateCalories.visibility = if (forWorkout) View.GONE else View.VISIBLE
        // The range is set before the unit and weight so the starting weight is placed against the
        // workout range.
        if (forWorkout) ruler.setWeightRange(20f, 300f)
        ruler.setUnit(selectedUnit)
        ruler.setWeight(selectedWeight)
        // Reads the value back from the ruler, so confirm reports what the ruler shows in case it
        // changed the given weight.
        selectedWeight = ruler.selectedWeight
        bindWeight(weightValue, ruler)
        bindUnitSelector()
        if (forWorkout) {
            timeText.setText(R.string.sport_workout_weight)
            findViewById<View>(R.id.editTimeButton).visibility = View.GONE
        } else {
            bindTime(timeText)
            findViewById<View>(R.id.timeRow).setDebouncedClickListener { showTimePicker() }
        }

        ruler.onWeightChanged = {
            selectedWeight = it
            bindWeight(weightValue, ruler)
        }
        findViewById<View>(R.id.closeButton).setDebouncedClickListener { dismiss() }
        findViewById<View>(R.id.confirmButton).setDebouncedClickListener {
            // The recalculation flag is always false in workout mode, where its checkbox is
            // hidden, and the caller gets its own copy of the time.
            onConfirm(selectedWeight, selectedTime.clone() as Calendar, !forWorkout && recalculateCalories.isChecked)
            dismiss()
        }
        deleteButton.setDebouncedClickListener {
            // Delete asks for confirmation first, and the popup stays open unless the user
            // confirms; onDelete may be null.
            ShowPopUtils.showCommonConfirm(
                context,
                context.getString(R.string.weight_delete_confirm),
                onConfirm = {
                    onDelete?.invoke()
                    dismiss()
                }
            )
        }
    }

    private fun bindUnitSelector() {
        bindUnitButton(unitJin, WeightUnit.JIN)
        bindUnitButton(unitKilogram, WeightUnit.KILOGRAM)
        bindUnitButton(unitPound, WeightUnit.POUND)
        weightUnit.setText(selectedUnit.symbolRes)
    }

    private fun bindUnitButton(button: TextView, unit: WeightUnit) {
        button.setText(unit.labelRes)
        // A resource id of 0 clears the background, so only the selected segment is highlighted.
        button.setBackgroundResource(if (unit == selectedUnit) R.drawable.bg_weight_unit_segment_selected else 0)
        button.setTextColor(button.context.getColor(
            if (unit == selectedUnit) R.color.home_text_primary else R.color.home_text_secondary
        ))
        button.setDebouncedClickListener {
            // Tapping the unit that is already selected does nothing, so the ruler is not reset.
            if (unit == selectedUnit) return@setDebouncedClickListener
            // Reads the weight before the unit changes and sets it again afterwards, so the chosen
            // weight carries across the switch.
            selectedWeight = ruler.selectedWeight
            selectedUnit = unit
            if (!forWorkout) WeightUnitStore.save(button.context, unit)
            ruler.setUnit(unit)
            ruler.setWeight(selectedWeight)
            bindWeight(weightValue, ruler)
            // Rebinds all three buttons so the highlight and colours move to the new unit.
            bindUnitSelector()
            onUnitChanged(unit)
        }
    }

    private fun showTimePicker() {
        ShowPopUtils.showFoodResultTime(context, selectedTime) { selected ->
            selectedTime = selected
            bindTime(timeText)
        }
    }

    private fun bindWeight(view: TextView, ruler: WeightEditRulerView) {
        // Locale.US keeps a dot as the decimal mark, and the value is shown to one decimal place,
        // so 65.04 becomes "65.0".
        view.text = String.format(Locale.US, "%.1f", ruler.selectedDisplayWeight)
    }

    private fun bindTime(view: TextView) {
        // Calendar.MONTH counts from zero, so March (2) is shown as 3.
        view.setText(context.getString(
            R.string.weight_edit_time_value,
            selectedTime.get(Calendar.MONTH) + 1,
            selectedTime.get(Calendar.DAY_OF_MONTH),
            selectedTime.get(Calendar.HOUR_OF_DAY),
            selectedTime.get(Calendar.MINUTE)
        ))
    }
}
