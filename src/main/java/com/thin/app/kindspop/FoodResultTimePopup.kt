/*
 * Shows a bottom popup where the user picks a day from a bounded range ending today, plus an hour
 * and minute, and passes the combined Calendar to onConfirm. Days are picker indexes counted from
 * firstDay relative to today at noon. dayOffset turns a Calendar into a day offset, and dateAt
 * turns a picker index back into a date, so both must share the same noon anchor. onCreate fills
 * the three pickers from current, and the confirm button assembles the result.
 */
package com.thin.app.kindspop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import androidx.core.view.children
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import java.util.Calendar
import kotlin.math.roundToInt

/** 飲食結果的時間選擇彈窗：日期轉盤配時分轉盤。 */
internal class FoodResultTimePopup(
    context: Context,
    private val current: Calendar,
    private val onConfirm: (Calendar) -> Unit,
    private val earliestDate: Calendar? = null,
) : FoodResultBottomPopup(context) {

    /**
     * Anchoring at noon keeps day arithmetic away from midnight, so a 23 or 25 hour day cannot
     * shift the date.
     */
    private val today = Calendar.getInstance().apply { setNoon(this) }
    /**
     * With earliestDate three days back, firstDay is -3. Without it, the range is the 14 days from
     * 13 days ago to today.
     */
    private val firstDay = earliestDate?.let { dayOffset(it) } ?: -DATE_RANGE

    override fun getImplLayoutId(): Int = R.layout.popup_food_result_time

    override fun onCreate() {
        super.onCreate()
        val datePicker = findViewById<NumberPicker>(R.id.datePicker)
        val hourPicker = findViewById<NumberPicker>(R.id.hourPicker)
        val minutePicker = findViewById<NumberPicker>(R.id.minutePicker)
        // 日期：從最早可選日期到今天
        datePicker.minValue = 0
        // Index 0 is firstDay and the last index is today, for example 0..3 when firstDay is -3.
        datePicker.maxValue = -firstDay
        datePicker.children.filterIsInstance<EditText>().firstOrNull()?.apply {
            // 讓輸入框可顯示格式化後的日期文字
            setRawInputType(InputType.TYPE_CLASS_TEXT)
            filters = emptyArray<InputFilter>()
        }
        datePicker.setFormatter { formatDate(dateAt(it)) }
        datePicker.wrapSelectorWheel = false
        // Keeps the inner EditText from taking focus, so values change only by scrolling.
        datePicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        datePicker.hideSelectionDivider()
        // 原本的日期超出可選範圍時預設選第一天
        val offset = dayOffset(current) - firstDay
        // With the default range and current 20 days ago, offset is -20 + 13 = -7, which is out of
        // range, so index 0 is chosen.
        datePicker.value = if (offset in 0..datePicker.maxValue) offset else 0

        hourPicker.minValue = 0
        hourPicker.maxValue = 23
        hourPicker.displayedValues = (0..23).map { "%02d".format(it) }.toTypedArray()
        hourPicker.wrapSelectorWheel = true
        hourPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        hourPicker.hideSelectionDivider()
        hourPicker.value = current[Calendar.HOUR_OF_DAY]

        minutePicker.minValue = 0
        minutePicker.maxValue = 59
        minutePicker.displayedValues = (0..59).map { "%02d".format(it) }.toTypedArray()
        minutePicker.wrapSelectorWheel = true
        minutePicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        minutePicker.hideSelectionDivider()
        minutePicker.value = current[Calendar.MINUTE]

        findViewById<View>(R.id.closeButton).setDebouncedClickListener { dismiss() }
        findViewById<View>(R.id.confirmButton).setDebouncedClickListener {
            // dateAt returns a fresh clone, so setting fields here leaves today untouched. The
            // noon anchor is overwritten by the chosen hour and minute.
            val selected = dateAt(datePicker.value)
            selected[Calendar.HOUR_OF_DAY] = hourPicker.value
            selected[Calendar.MINUTE] = minutePicker.value
            selected[Calendar.SECOND] = 0
            selected[Calendar.MILLISECOND] = 0
            dismissWith { onConfirm(selected) }
        }
    }

    /** 有日期下限且日期不在今年時加上年份。 */
    private fun formatDate(date: Calendar): String {
        val year = date[Calendar.YEAR]
        val month = date[Calendar.MONTH] + 1
        val day = date[Calendar.DAY_OF_MONTH]
        // The year appears only when a lower bound exists and the date falls in another year than
        // today.
        return if (earliestDate != null && year != today[Calendar.YEAR]) {
            context.getString(R.string.food_result_picker_full_date, year, month, day)
        } else {
            context.getString(R.string.food_result_picker_date, month, day)
        }
    }

    /** 該時間所屬日期距今天幾天（今天是 0，未來是正）。 */
    private fun dayOffset(date: Calendar): Int {
        val noon = date.clone() as Calendar
        setNoon(noon)
        // Rounding absorbs daylight-saving shifts. A 23-hour gap gives about 0.958, which rounds
        // to 1 day.
        return ((noon.timeInMillis - today.timeInMillis) / 86_400_000.0).roundToInt()
    }

    private fun setNoon(calendar: Calendar) {
        calendar[Calendar.HOUR_OF_DAY] = 12
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }

    /**
     * Cloning keeps the shared today anchor unchanged for later calls.
     */
    private fun dateAt(index: Int): Calendar = (today.clone() as Calendar).apply {
        add(Calendar.DAY_OF_YEAR, firstDay + index)
    }

    companion object {
        private const val DATE_RANGE = 13
    }
}

/** 隱藏 NumberPicker 的選取列橫線。 */
private fun NumberPicker.hideSelectionDivider() {
    // From Android 10 the divider height has a public setter, so reflection is skipped.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        selectionDividerHeight = 0
        return
    }
    // On older versions, private fields are set by reflection. runCatching swallows a failure,
    // which leaves the divider visible.
    runCatching {
        NumberPicker::class.java.getDeclaredField("mSelectionDividerHeight").apply {
            isAccessible = true
            setInt(this@hideSelectionDivider, 0)
        }
    }
    runCatching {
        NumberPicker::class.java.getDeclaredField("mSelectionDivider").apply {
            isAccessible = true
            set(this@hideSelectionDivider, ColorDrawable(Color.TRANSPARENT))
        }
    }
}
