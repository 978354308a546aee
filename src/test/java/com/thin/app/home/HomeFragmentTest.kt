package com.thin.app.home

import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.databinding.FragmentHomeBinding
import com.thin.app.kindspop.WeightEditRulerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** The statistics tab against the server stand-in. */
@RunWith(ThinTestRunner::class)
class HomeFragmentTest {
    @Test
    fun dayFiguresShowAndAQuickWeightIsSavedAndShown() {
        signInGuest()
        server("app/v1/diet/setTarget", "calorie_target" to 1800)
        saveMeal("Pasta", 500)
        server("app/v1/water/add", "amount" to 500, "record_date" to LocalDate.now(), "record_time" to "08:00", "beverage_id" to "water")
        server("app/v1/weight/save", "weight" to 60, "record_date" to LocalDate.now(), "record_time" to "07:00", "display_unit" to "kg")

        val (activity, fragment) = hostFragment(HomeFragment())
        val binding = FragmentHomeBinding.bind(fragment.requireView())
        assertTrue(waitFor { binding.calorieValueText.text.toString() == "1300" })
        assertEquals("500", binding.waterValueText.text.toString())
        assertTrue(waitFor { binding.weightValueText.text.toString().startsWith("60") })

        binding.weightAddButton.performClick()
        activity.popupView<WeightEditRulerView>(R.id.weightRuler).onWeightChanged!!.invoke(62f)
        activity.popupView<android.view.View>(R.id.confirmButton).performClick()
        assertTrue(waitFor { binding.weightValueText.text.toString().startsWith("62") })
        val records = server("app/v1/weight/list", "type" to "day", "date" to LocalDate.now(), get = true)["records"].asJsonArray
        assertEquals(listOf(60.0, 62.0), records.map { it.asJsonObject["weight"].asDouble }.sorted())

        binding.bodyMeasureCard.performClick()
        assertEquals(BodyMeasureActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
