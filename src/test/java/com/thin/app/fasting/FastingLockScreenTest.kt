package com.thin.app.fasting

import com.thin.app.ThinTestRunner
import com.thin.app.core.auth.SessionManager
import com.thin.app.runtime.AppRuntimeService
import com.thin.app.startup.StartupRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The process-wide plan snapshot: refreshed from the server, owned by one user, starting the runtime service. */
@RunWith(ThinTestRunner::class)
class FastingLockScreenTest {
    @Test
    fun snapshotFollowsTheServerAndStaysWithItsUser() {
        val app = RuntimeEnvironment.getApplication()
        signInGuest()
        val repository = FastingRepository()
        val plan = runBlocking { repository.myPlan() }.let { (it as com.thin.app.core.network.NetworkResult.Success).data }
        runBlocking { repository.start(plan.instanceId) }

        runBlocking { FastingLockScreen.refreshFromServer(app) }
        val card = FastingLockScreen.currentCard()
        assertNotNull(card)
        assertEquals(FastingLockSlide.BURNING, card!!.slide)
        // A running fast needs the runtime service, which the update starts.
        assertEquals(AppRuntimeService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Another account must not see the first one's fast.
        runBlocking { StartupRepository().guestLogin() }
        FastingLockScreen.onAccountChanged(app)
        assertNull(FastingLockScreen.currentCard())
        assertTrue(SessionManager.get().isLoggedIn())
    }
}
