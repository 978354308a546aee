/*
 * Exercises push handling through the Umeng agent's own handlers. An incoming notification must
 * pass the per-type switch before it posts and raises the unread badge. LiveActivityPayloadParser
 * maps extras, title and time onto live tasks. A tapped notification launches MainActivity with
 * its extras copied. UmengPushInitializer must run preInit then initialize before the handlers are
 * used. PushBadgeStore is cleared first because its state outlives a single test.
 */
package com.thin.app.push

import android.app.NotificationManager
import com.thin.app.MainActivity
import com.thin.app.ThinTestRunner
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(ThinTestRunner::class)
class PushMessageTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Pushes a message through the same handler the SDK calls for a received notification.
     */
    private fun deliver(extra: Map<String, String>, title: String = "提醒", text: String = "记得") {
        val message = UMessage().apply { this.title = title; this.text = text; this.extra = extra.toMutableMap() }
        PushAgent.getInstance(app).messageHandler.dealWithNotificationMessage(app, message)
    }

    @Test
    fun receivedMessagesPassTheSwitchesAndCountTheBadge() {
        UmengPushInitializer.preInit(app)
        UmengPushInitializer().initialize(app)
        PushBadgeStore.clear()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        PushSettingsStore.save(app, PushReminderType.WATER, false)
        deliver(mapOf("type" to "water"))
        assertFalse(PushBadgeStore.unread.value)
        // With the water switch off, the message is dropped before it posts a notification or
        // touches the badge.
        assertEquals(0, notifications.allNotifications.size)

        PushSettingsStore.save(app, PushReminderType.WATER, true)
        deliver(mapOf("type" to "water"))
        assertTrue(PushBadgeStore.unread.value)
        assertTrue(notifications.allNotifications.isNotEmpty())
        // The unread count is also persisted in SharedPreferences, so it counts one delivery.
        assertEquals(1, app.getSharedPreferences("health_push", 0).getInt("unread_count", 0))

        PushBadgeStore.clear()
        assertFalse(PushBadgeStore.unread.value)
    }

    @Test
    fun payloadsParseIntoLiveTasksAndTapsOpenMainWithTheirExtras() {
        // Builds epoch milliseconds for a chosen time on a fixed day; Calendar months count from
        // zero, so 11 is the twelfth month.
        val at = { h: Int, m: Int -> Calendar.getInstance().apply { set(2026, 11, 16, h, m, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis }
        fun parse(extra: Map<String, String>, h: Int, m: Int = 0, title: String? = null) = LiveActivityPayloadParser.parse(extra, title, null, at(h, m))
        // A bare water type at 15:00 picks the second water task, so the time of day chooses
        // between same-type tasks.
        assertEquals(LiveActivityTask.WATER_TWO, parse(mapOf("type" to "water"), 15)!!.task)
        // An explicit meal_type overrides the hour: dinner is chosen even at 9:00.
        assertEquals(LiveActivityTask.DINNER, parse(mapOf("type" to "meal", "meal_type" to "dinner"), 9)!!.task)
        assertEquals(LiveActivityTask.SEDENTARY_ONE, parse(emptyMap(), 10, title = "久坐提醒")!!.task)
        // Extras that only name a page, with a title that matches nothing, produce no task.
        assertNull(parse(mapOf("page" to "home"), 10, title = "新功能上线"))
        // An explicit state wins over the type; a bare next time not after the current one is the next day's.
        val night = parse(mapOf("type" to "water", "pet_state" to "sleep", "next_type" to "breakfast", "current_task_time" to "22:00", "next_task_time" to "07:00"), 22, 5)!!
        assertEquals(LiveActivityTask.SLEEP, night.task)
        assertEquals(LiveActivityTaskType.MEAL, night.nextTaskType)
        assertEquals(at(22, 0), night.currentTaskAtMillis)
        // 07:00 is not after 22:00, so the next task falls one day later: 86,400,000 ms is 24
        // hours.
        assertEquals(at(7, 0) + 86_400_000L, night.nextTaskAtMillis)

        UmengPushInitializer.preInit(app)
        UmengPushInitializer().initialize(app)
        val tap = UMessage().apply { extra = mutableMapOf("page" to "diet", "type" to "meal", "meal_type" to "lunch") }
        PushAgent.getInstance(app).notificationClickHandler.launchApp(app, tap)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        // Each extra is copied under an "extra_push_" prefix, and a missing code arrives as an
        // empty string rather than null.
        assertEquals(listOf("diet", "meal", "", "lunch"), listOf("page", "type", "code", "meal_type").map { intent.getStringExtra("extra_push_$it") })
    }
}
