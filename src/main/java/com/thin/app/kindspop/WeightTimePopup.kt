/*
 * Shows a bottom popup with a day wheel and hour and minute wheels, and returns the chosen moment
 * through onConfirm. Each day index maps to a date by adding dayRange.first plus the index to a
 * noon anchor for today, and currentDateIndex does the reverse to find the starting index. Every
 * wheel change rebuilds the title from the same selection, and confirming builds the final
 * Calendar before dismissing.
 */
package com.thin.app.kindspop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.InputType
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.view.children
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

class WeightTimePopup(
    context: Context,
    private val current: Calendar,
    private val dayRange: IntRange = -30..0,
    private val onConfirm: (Calendar) -> Unit,
) : FoodResultBottomPopup(context) {

    private lateinit var datePicker: NumberPicker
    private lateinit var hourPicker: NumberPicker
    private lateinit var minutePicker: NumberPicker
    private lateinit var titleText: TextView
    /**
     * Noon anchor for every day index, fixed when the popup is built; keeping the hour at 12 lets
     * day differences round to whole days even across one-hour clock shifts.
     */
    private val today = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 12)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    override fun getImplLayoutId(): Int = R.layout.popup_weight_time

    override fun onCreate() {
        super.onCreate()
        titleText = findViewById(R.id.titleText)
        datePicker = findViewById(R.id.datePicker)
        hourPicker = findViewById(R.id.hourPicker)
        minutePicker = findViewById(R.id.minutePicker)

        // With the default -30..0 this gives 30, so indices 0..30 cover 31 days: index 30 is today
        // and index 0 is thirty days back.
        val count = dayRange.last - dayRange.first
        datePicker.minValue = 0
        datePicker.maxValue = count
        datePicker.wrapSelectorWheel = false
        datePicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        
        // Makes the wheel's inner edit field plain text with no filters, so it can show the
        // formatted date string rather than the bare index.
        datePicker.children.filterIsInstance<EditText>().firstOrNull()?.let {
            it.setRawInputType(InputType.TYPE_CLASS_TEXT)
            it.filters = emptyArray()
        }
        
        datePicker.setFormatter { value -> 
            formatPickerDate(dateAt(value)) 
        }
        datePicker.hideSelectionDivider()
        // Must follow the maxValue setting, because currentDateIndex checks its result against it.
        datePicker.value = currentDateIndex()

        hourPicker.minValue = 0
        hourPicker.maxValue = 23
        hourPicker.displayedValues = (0..23).map { String.format("%02d", it) }.toTypedArray()
        hourPicker.wrapSelectorWheel = true
        hourPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        hourPicker.hideSelectionDivider()
        hourPicker.value = current.get(Calendar.HOUR_OF_DAY)

        minutePicker.minValue = 0
        minutePicker.maxValue = 59
        minutePicker.displayedValues = (0..59).map { String.format("%02d", it) }.toTypedArray()
        minutePicker.wrapSelectorWheel = true
        minutePicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        minutePicker.hideSelectionDivider()
        minutePicker.value = current.get(Calendar.MINUTE)

        // One listener for all three wheels keeps the title in step with every change, and the
        // direct call afterwards fills it for the starting values.
        val changeListener = NumberPicker.OnValueChangeListener { _, _, _ -> bindTitle() }
        datePicker.setOnValueChangedListener(changeListener)
        hourPicker.setOnValueChangedListener(changeListener)
        minutePicker.setOnValueChangedListener(changeListener)
        bindTitle()

        findViewById<android.view.View>(R.id.closeButton).setDebouncedClickListener {
            dismiss()
        }
        findViewById<android.view.View>(R.id.confirmButton).setDebouncedClickListener {
            val selected = selectedCalendar()
            dismiss()
            onConfirm(selected)
        }
    }

    private fun bindTitle() {
        val selected = selectedCalendar()
        titleText.text = context.getString(
            R.string.weight_time_title,
            selected.get(Calendar.YEAR),
            selected.get(Calendar.MONTH) + 1,
            selected.get(Calendar.DAY_OF_MONTH),
            selected.get(Calendar.HOUR_OF_DAY),
            selected.get(Calendar.MINUTE),
        )
    }

    /**
     * Seconds and milliseconds are zeroed so the result carries only the picked day, hour and
     * minute; every call returns a new Calendar from dateAt.
     */
    private fun selectedCalendar(): Calendar {
        return dateAt(datePicker.value).apply {
            set(Calendar.HOUR_OF_DAY, hourPicker.value)
            set(Calendar.MINUTE, minutePicker.value)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    /**
     * Moving current to noon as well makes the millisecond gap close to whole days; for example,
     * current two days before today gives diff -2 and index -2 - (-30) = 28.
     */
    private fun currentDateIndex(): Int {
        val value = (current.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val diff = ((value.timeInMillis - today.timeInMillis) / (24 * 60 * 60 * 1000.0)).roundToInt()
        val index = diff - dayRange.first
        // Dates outside the picker range fall back to the first entry.
        return if (index >= 0 && index <= datePicker.maxValue) index else 0
    }

    /**
     * Works on a clone so the shared anchor is never changed; with the default range, index 28
     * adds -30 + 28 = -2 days.
     */
    private fun dateAt(index: Int): Calendar {
        return (today.clone() as Calendar).apply {
            add(Calendar.DAY_OF_YEAR, dayRange.first + index)
        }
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private fun formatPickerDate(date: Calendar): String {
        return String.format(
            Locale.US,
            "%04d/%02d/%02d",
            date.get(Calendar.YEAR),
            date.get(Calendar.MONTH) + 1,
            date.get(Calendar.DAY_OF_MONTH),
        )
    }
}

/**
 * On Q and later the public setter is used, and the method returns early.
 */
private fun NumberPicker.hideSelectionDivider() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        selectionDividerHeight = 0
        return
    }
    // Older platforms expose the divider only through private fields.
    runCatching {
        NumberPicker::class.java.getDeclaredField("mSelectionDividerHeight").apply {
            isAccessible = true
            setInt(this@hideSelectionDivider, 0)
        }
    }
    // Each field is tried on its own, so a failure on one still lets the other be cleared, and any
    // failure is ignored.
    runCatching {
        NumberPicker::class.java.getDeclaredField("mSelectionDivider").apply {
            isAccessible = true
            set(this@hideSelectionDivider, ColorDrawable(Color.TRANSPARENT))
        }
    }
}
