package com.thin.app.push

import android.app.NotificationManager
import com.thin.app.ThinTestRunner
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(ThinTestRunner::class)
class PushMessageTest {
    private val app get() = RuntimeEnvironment.getApplication()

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
        assertEquals(0, notifications.allNotifications.size)

        PushSettingsStore.save(app, PushReminderType.WATER, true)
        deliver(mapOf("type" to "water"))
        assertTrue(PushBadgeStore.unread.value)
        assertTrue(notifications.allNotifications.isNotEmpty())

        PushBadgeStore.clear()
        assertFalse(PushBadgeStore.unread.value)
    }
}
