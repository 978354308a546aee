/*
 * A Robolectric test records and then deletes a waist measurement through BodyMeasureActivity's
 * popups. It checks each step on the server and through DimensionChangedEvent posts, which the
 * test class counts while it is registered on EventBus. It ends by switching the body figure's sex
 * twice.
 */
package com.thin.app.home

import android.view.View
import android.widget.EditText
import com.thin.app.R
import com.thin.app.ThinTestRunner
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Body measurements against the server stand-in. */
@RunWith(ThinTestRunner::class)
class BodyMeasureActivityTest {
    /**
     * Counts DimensionChangedEvent posts received while this test object is registered.
     */
    private var changes = 0

    @Subscribe
    fun onDimensionChanged(event: DimensionChangedEvent) { changes++ }

    @Test
    fun waistIsRecordedThenDeletedAndTheFigureSwitchesSex() {
        signInGuest()
        // Registering after sign-in means only events from this test's saves and deletes are
        // counted.
        EventBus.getDefault().register(this)
        val activity = Robolectric.buildActivity(BodyMeasureActivity::class.java, BodyMeasureActivity.intent(RuntimeEnvironment.getApplication())).setup().get()
        val binding = activity.binding
        // The figure opens with the waist part selected.
        assertEquals("waist", binding.bodyFigure.partAt(binding.bodyFigure.selectedIndex))

        // The "+" of the waist chip.
        binding.bodyFigure.onAddRequested!!.invoke(5, "腰围", null)
        activity.popupView<EditText>(R.id.amountInput).setText("72")
        activity.popupView<View>(R.id.confirmButton).performClick()
        // The save is asynchronous, so the test polls the server's overview until it includes a
        // waist measurement.
        assertTrue(waitFor { server("app/v1/dimension/overview", get = true)["measurements"].asJsonObject.has("waist") })
        val records = server("app/v1/dimension/records", "part" to "waist", get = true)["records"].asJsonArray
        assertEquals("72", records[0].asJsonObject["value"].asString)
        // One event follows the save, and the history list gains height once the record is shown.
        assertTrue(waitFor { changes == 1 && binding.historyList.height > 0 })

        // Swiping the row open and tapping its delete icon.
        binding.historyList.onDeleteRequested!!.invoke(records[0].asJsonObject["id"].asString)
        activity.popupView<View>(R.id.confirmButton).performClick()
        // The delete posts the second event.
        assertTrue(waitFor { changes == 2 })
        assertEquals(0, server("app/v1/dimension/records", "part" to "waist", get = true)["records"].asJsonArray.size())

        binding.genderSwitchButton.performClick()
        val first = binding.bodyFigure.previewSex
        // Past the click debounce, which counts wall-clock time.
        waitFor(700) { false }
        binding.genderSwitchButton.performClick()
        // Two clicks spaced past the debounce must leave a different preview sex than after the
        // first click.
        assertTrue(first != binding.bodyFigure.previewSex)
        EventBus.getDefault().unregister(this)
    }
}
