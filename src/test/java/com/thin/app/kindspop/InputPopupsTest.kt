/*
 * Checks the numeric and time input popups from ShowPopUtils: the water amount box, the weight
 * editor and its unit menu, the date and time wheels, and the sport weight ruler. Each test opens
 * a popup over a test host, sets inputs directly on its views, taps by id and asserts on the
 * callback. The calendar helper builds moments relative to today. dayAndTime compares only year,
 * day of year, hour and minute, so seconds and milliseconds never affect equality.
 */
package com.thin.app.kindspop

import android.widget.CheckBox
import android.widget.EditText
import android.widget.NumberPicker
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.weight.WeightUnit
import com.thin.app.weight.WeightUnitStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(ThinTestRunner::class)
class InputPopupsTest {
    private fun calendar(daysAgo: Int, hour: Int, minute: Int): Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -daysAgo)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
    }

    private fun Calendar.dayAndTime() = listOf(get(Calendar.YEAR), get(Calendar.DAY_OF_YEAR), get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE))

    @Test
    fun numberInputAcceptsOnlyValuesInItsRange() {
        val host = popupHost()
        var amount: Int? = null
        val popup = ShowPopUtils.showWaterInput(host, "Custom amount", "Amount", 1, 5000, "Please enter 1–5000 ml") { amount = it }.opened()
        assertEquals("ml", popup.text(R.id.unitText))
        val input = popup.findViewById<EditText>(R.id.amountInput)
        // Empty input, a value below the minimum and a value above the maximum are all refused
        // with the given toast and no callback.
        for (refused in listOf("", "0", "9999")) {
            input.setText(refused)
            popup.tap(R.id.confirmButton)
            assertEquals("Please enter 1–5000 ml", ShadowToast.getTextOfLatestToast())
            assertNull(amount)
        }
        // The upper bound itself is accepted, and the popup closes.
        input.setText("5000")
        popup.tap(R.id.confirmButton)
        assertEquals(5000, amount)
        assertTrue(popup.closed)
    }

    @Test
    fun weightEditorHandsBackWeightTimeRecalcUnitAndDelete() {
        val host = popupHost()
        val time = calendar(2, 8, 30)
        var result: Triple<Float, Calendar, Boolean>? = null
        var unit: WeightUnit? = null
        var deleted = false
        val popup = ShowPopUtils.showWeightEdit(host, 65f, time, canDelete = true, onUnitChanged = { unit = it },
            onConfirm = { kg, at, recalc -> result = Triple(kg, at, recalc) }, onDelete = { deleted = true }).opened()
        assertEquals("65.0", popup.text(R.id.weightValue))
        popup.tap(R.id.unitPound)
        // 65 kg at about 2.2046 lb per kg gives 143.3.
        assertEquals("143.3", popup.text(R.id.weightValue))
        assertEquals("lb", popup.text(R.id.weightUnit))
        assertEquals(WeightUnit.POUND, unit)
        // The chosen unit is also saved and can be read back through WeightUnitStore.
        assertEquals(WeightUnit.POUND, WeightUnitStore.load(host))
        popup.findViewById<CheckBox>(R.id.recalculateCalories).isChecked = true
        popup.tap(R.id.confirmButton)
        // The weight comes back in kilograms even while pounds are shown, together with the
        // original time.
        assertEquals(65f, result!!.first, 0.01f)
        assertEquals(time.dayAndTime(), result!!.second.dayAndTime())
        assertTrue(result!!.third)

        val again = ShowPopUtils.showWeightEdit(host, 65f, time, canDelete = true, onConfirm = { _, _, _ -> }, onDelete = { deleted = true }).opened()
        // Delete asks first; only the nested confirm calls onDelete and closes the editor.
        again.tap(R.id.deleteButton)
        host.topPopup().tap(R.id.confirmButton)
        assertTrue(deleted)
        assertTrue(again.closed)

        var menuUnit: WeightUnit? = null
        ShowPopUtils.showWeightUnitMenu(host, host.anchor, WeightUnit.KILOGRAM) { menuUnit = it }.opened().tap(R.id.unitJin)
        assertEquals(WeightUnit.JIN, menuUnit)
    }

    @Test
    fun dateAndTimeWheelsHandBackThePickedMoment() {
        val host = popupHost()
        var picked: Calendar? = null
        val wheels = ShowPopUtils.showWeightTime(host, calendar(0, 9, 0)) { picked = it }.opened()
        val datePicker = wheels.findViewById<NumberPicker>(R.id.datePicker)
        // The wheel holds thirty-one days with maxValue as today, so one step down is yesterday.
        assertEquals(30, datePicker.maxValue)
        datePicker.value = datePicker.maxValue - 1
        // The hour and minute wheels take the value itself, so 7 and 5 give 07:05.
        wheels.findViewById<NumberPicker>(R.id.hourPicker).value = 7
        wheels.findViewById<NumberPicker>(R.id.minutePicker).value = 5
        wheels.tap(R.id.confirmButton)
        assertEquals(calendar(1, 7, 5).dayAndTime(), picked!!.dayAndTime())

        picked = null
        val sport = ShowPopUtils.showSportRecordTime(host, calendar(3, 18, 40)) { picked = it }.opened()
        // Confirming without changing anything hands back the initial moment.
        sport.tap(R.id.confirmButton)
        assertEquals(calendar(3, 18, 40).dayAndTime(), picked!!.dayAndTime())

        val fasting = ShowPopUtils.showFastingTime(host, calendar(0, 6, 15)) { picked = it }.opened()
        fasting.findViewById<NumberPicker>(R.id.minutePicker).value = 45
        fasting.tap(R.id.confirmButton)
        assertEquals(calendar(0, 6, 45).dayAndTime(), picked!!.dayAndTime())
    }

    @Test
    fun weightRulerKeepsEachModesRangeInEveryUnit() {
        val host = popupHost()
        val tooHeavy = ShowPopUtils.showWeightEdit(host, 250f, Calendar.getInstance(), canDelete = false, onConfirm = { _, _, _ -> }).opened()
        // 250 kg is clamped to the 200 kg maximum; in jin, at two per kilogram, that is 400.
        assertEquals("200.0", tooHeavy.text(R.id.weightValue))
        tooHeavy.tap(R.id.unitJin)
        assertEquals("400.0", tooHeavy.text(R.id.weightValue))
        val tooLight = ShowPopUtils.showWeightEdit(host, 10f, Calendar.getInstance(), canDelete = false,
            initialUnit = WeightUnit.POUND, onConfirm = { _, _, _ -> }).opened()
        // 10 kg is raised to the 30 kg minimum, which shows in pounds as 66.1.
        assertEquals("66.1", tooLight.text(R.id.weightValue))

        // The sport editor allows 20–300 kg, in kilograms only, and starts at 50 kg without a weight.
        var sportKg: Float? = null
        val sport = ShowPopUtils.showSportWeightEdit(host, 350f) { sportKg = it }.opened()
        assertEquals("300.0", sport.text(R.id.weightValue))
        sport.tap(R.id.confirmButton)
        // Confirm hands back the ruler's clamped value, not the 350 that was passed in.
        assertEquals(300f, sportKg!!, 0.001f)
        assertEquals("20.0", ShowPopUtils.showSportWeightEdit(host, 5f) {}.opened().text(R.id.weightValue))
        assertEquals("50.0", ShowPopUtils.showSportWeightEdit(host, null) {}.opened().text(R.id.weightValue))
    }
}
