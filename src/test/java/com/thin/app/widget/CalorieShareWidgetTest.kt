/*
 * Drives the calorie-share home-screen widgets end to end under Robolectric. One guest saves a
 * meal and hands out an invite code, a second guest binds with it, and a widget placed through the
 * shadow AppWidgetManager must then show the first guest's meal. After unbinding and a refresh,
 * the widget shows its empty state, whose tap opens the binding screen. In the second test, a
 * friend with no meal today shows a prompt whose tap sends a reminder.
 */
package com.thin.app.widget

import android.appwidget.AppWidgetManager
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.calorieshare.CalorieShareCache
import com.thin.app.home.saveMeal
import com.thin.app.home.server
import com.thin.app.home.signInGuest
import com.thin.app.home.waitFor
import com.thin.app.home.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The home-screen widgets placed through AppWidgetManager, fed by the server stand-in. */
@RunWith(ThinTestRunner::class)
class CalorieShareWidgetTest {
    /**
     * This is a getter, so each use asks Robolectric for the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun friendWidgetShowsTheFriendsLatestMealAndAfterUnbindingOffersTheBinding() {
        val friend = signInGuest()
        saveMeal("Noodles", 600)
        val code = server("app/v1/calorieShare/overview", get = true)["invite_code"].asString
        // Signing in again switches to a second guest, who binds with the first guest's code; the
        // cache check below confirms the first guest became the friend.
        signInGuest()
        server("app/v1/calorieShare/bind", "invite_code" to code)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Placing the widget runs the provider's onUpdate: cached snapshot first, then the server's.
        val id = widgets.createWidget(FriendIntakeSmallWidgetProvider::class.java, R.layout.widget_empty_small_friend)
        // The server's snapshot arrives asynchronously, so the check polls until both the meal
        // name and its 600kcal figure appear.
        assertTrue(waitFor { widgets.getViewFor(id).texts().containsAll(listOf("Noodles", "600kcal")) })
        assertEquals(friend.userId, CalorieShareCache.widget(app)!!.friend!!.user!!.userId)

        server("app/v1/calorieShare/unbind")
        // The refresh is requested explicitly after unbinding, so the widget reloads its state and
        // can switch to the unbound view.
        CalorieShareWidgetUpdater.requestRefresh(app)
        assertTrue(waitFor { "Bind a friend" in widgets.getViewFor(id).texts() })
        // In the empty state, the widget's root view is the tap target.
        widgets.getViewFor(id).findViewById<android.view.View>(R.id.widgetEmptyRoot).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("com.thin.app.MainActivity", opened.component?.className)
        assertTrue(opened.getBooleanExtra("extra_open_calorie_share_binding", false))
    }

    @Test
    fun aFriendWithNoMealTodayIsRemindedFromTheWidget() {
        signInGuest()
        val code = server("app/v1/calorieShare/overview", get = true)["invite_code"].asString
        signInGuest()
        server("app/v1/calorieShare/bind", "invite_code" to code)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(FriendIntakeSmallWidgetProvider::class.java, R.layout.widget_empty_small_friend)
        // With no meal saved by the friend, the widget shows the no-record text in place of a
        // meal.
        assertTrue(waitFor { app.getString(R.string.calorie_share_widget_friend_no_record) in widgets.getViewFor(id).texts() })
        // The tap goes to the app's own receiver, which sends the reminder to the server and says so.
        widgets.getViewFor(id).findViewById<android.view.View>(R.id.widgetEmptyRoot).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.calorie_share_remind_sent) })
    }
}
