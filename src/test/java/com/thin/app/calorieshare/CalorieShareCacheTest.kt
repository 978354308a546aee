/*
 * Checks that CalorieShareCache keeps entries per signed-in session. A second guest sees none of
 * the first one's overview, and clearing removes only the current user's entries. Restoring the
 * first session through SessionManager brings its overview back.
 */
package com.thin.app.calorieshare

import com.thin.app.ThinTestRunner
import com.thin.app.core.auth.SessionManager
import com.thin.app.home.signInGuest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** The calorie-share cache keeps each signed-in user's own entries. */
@RunWith(ThinTestRunner::class)
class CalorieShareCacheTest {
    @Test
    fun entriesBelongToTheUserWhoSavedThem() {
        val app = RuntimeEnvironment.getApplication()
        val first = signInGuest()
        CalorieShareCache.saveOverview(app, CalorieShareOverviewPayload(inviteCode = "111111", settings = CalorieShareSettingsPayload(friendRemark = "Bo")))
        // The overview's embedded settings are stored with it.
        assertEquals("Bo", CalorieShareCache.settings(app)?.friendRemark)

        signInGuest()
        // Right after a new guest signs in, the first guest's overview must not be visible.
        assertNull(CalorieShareCache.overview(app))
        CalorieShareCache.saveOverview(app, CalorieShareOverviewPayload(inviteCode = "222222"))
        CalorieShareCache.clear(app)
        assertNull(CalorieShareCache.overview(app))

        SessionManager.get().save(first)
        // The first guest's overview survived the second guest's clear() and is readable again
        // once its session is saved back.
        assertEquals("111111", CalorieShareCache.overview(app)?.inviteCode)
    }
}
