/*
 * Unit-tests the pure lock rules with fixed inputs. It checks which lock reason wins, when a
 * minute falls inside the lock period, when a stored release date counts, which package is taken
 * as the foreground app, and how an exit transition moves from retrying home to accepting reentry.
 * Each test calls the top-level functions directly, or a new LockExitTransition, so no state
 * passes between tests.
 */
package com.thin.app.takeaway

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The lock decision and the period, release and foreground rules it rests on. */
class LockRulesTest {
    /**
     * Fills in the fixed arguments of lockReason: a 22:00 to 07:00 period (minutes 1320 and 420)
     * and today as 2026-12-16. Each case then sets only what it varies; every flag defaults to off
     * and every amount to null.
     */
    private fun reason(
        calories: Boolean = false, consumed: Double? = null, target: Double? = null,
        schedule: Boolean = false, minute: Int = 0, released: String? = null,
        fasting: Boolean = false, fastingActive: Boolean = false,
    ) = lockReason(calories, consumed, target, schedule, minute, 22 * 60, 7 * 60, released, "2026-12-16", fasting, fastingActive)

    @Test
    fun fastingWinsOverCaloriesOverScheduleAndTodaysReleaseSilencesAll() {
        // With the fasting lock both on and active, FASTING comes back even though the calories
        // and schedule rules would also lock.
        assertEquals(LockReason.FASTING, reason(calories = true, consumed = 2500.0, target = 2000.0, schedule = true, minute = 23 * 60, fasting = true, fastingActive = true))
        // With fasting on but not active, 2000.5 against a 2000 target is just over, so CALORIES
        // beats the schedule; reaching the target exactly, as in the next case, does not lock.
        assertEquals(LockReason.CALORIES, reason(calories = true, consumed = 2000.5, target = 2000.0, schedule = true, minute = 23 * 60, fasting = true))
        assertNull(reason(calories = true, consumed = 2000.0, target = 2000.0))
        // A zero target gives no calorie lock here, even with 2500 consumed.
        assertNull(reason(calories = true, consumed = 2500.0, target = 0.0))
        assertEquals(LockReason.SCHEDULE, reason(schedule = true, minute = 23 * 60))
        // A release dated today gives null even with fasting active and the minute inside the
        // schedule's period.
        assertNull(reason(schedule = true, minute = 23 * 60, released = "2026-12-16", fasting = true, fastingActive = true))
        // A release dated the day before does not count, so the schedule locks again.
        assertEquals(LockReason.SCHEDULE, reason(schedule = true, minute = 23 * 60, released = "2026-12-15"))
    }

    @Test
    fun lockPeriodWrapsPastMidnightAndExcludesItsEnd() {
        // The start minute itself is inside. 03:00 is inside because the 22:00-07:00 period wraps
        // past midnight, while 07:00 and noon are outside.
        assertTrue(inLockPeriod(22 * 60, 22 * 60, 7 * 60))
        assertTrue(inLockPeriod(3 * 60, 22 * 60, 7 * 60))
        assertFalse(inLockPeriod(7 * 60, 22 * 60, 7 * 60))
        assertFalse(inLockPeriod(12 * 60, 22 * 60, 7 * 60))
        // A same-day period from 09:00 to 18:00 holds noon; equal start and end (600 and 600)
        // gives false for noon.
        assertTrue(inLockPeriod(12 * 60, 9 * 60, 18 * 60))
        assertFalse(inLockPeriod(12 * 60, 600, 600))
    }

    @Test
    fun releaseCountsOnlyForTodayAndSwitchingOnClearsIt() {
        // Only equal dates count here; two empty strings and a null release are both not released.
        assertTrue(isReleasedToday("2026-12-16", "2026-12-16"))
        assertFalse(isReleasedToday("", ""))
        assertFalse(isReleasedToday(null, "2026-12-16"))
        // Switching on from off drops the release date; staying on or switching off keeps it.
        assertNull(releaseDateAfterSwitch("2026-12-16", wasEnabled = false, enabled = true))
        assertEquals("2026-12-16", releaseDateAfterSwitch("2026-12-16", wasEnabled = true, enabled = true))
        assertEquals("2026-12-16", releaseDateAfterSwitch("2026-12-16", wasEnabled = true, enabled = false))
    }

    @Test
    fun foregroundTrustsTheActiveWindowAndNeedsConfirmationForATargetEvent() {
        val targets = setOf("com.takeaway")
        // The active window's package is taken even though the event came from the launcher.
        assertEquals("com.takeaway", resolvedLockForeground("com.takeaway", "com.launcher", null, null, "com.thin.app", targets))
        // A target event alone, under another active window, is not trusted.
        assertNull(resolvedLockForeground("com.launcher", "com.takeaway", null, null, "com.thin.app", targets))
        // Matching window ids of 4 make the target's event count even under another active window.
        assertEquals("com.takeaway", resolvedLockForeground("com.launcher", "com.takeaway", null, null, "com.thin.app", targets, activeWindowId = 4, eventWindowId = 4))
        // With no active window, the third argument naming the same target confirms the event.
        assertEquals("com.takeaway", resolvedLockForeground(null, "com.takeaway", "com.takeaway", null, "com.thin.app", targets))
        // The app's own package gives null here.
        assertNull(resolvedLockForeground(null, "com.thin.app", null, null, "com.thin.app", targets))
    }

    @Test
    fun exitTransitionRetriesHomeUntilReachedAndThenAcceptsReentry() {
        // Begun at 1000 ms, the transition asks to retry home at 2000 and refuses reentry into a
        // target until markHomeReached; by 2800 it is no longer active.
        val exit = LockExitTransition()
        exit.begin(1_000L)
        assertTrue(exit.shouldRetryHome(2_000L))
        assertFalse(exit.acceptsReentry("com.takeaway", setOf("com.takeaway")))
        exit.markHomeReached()
        assertFalse(exit.shouldRetryHome(2_000L))
        assertTrue(exit.acceptsReentry("com.takeaway", setOf("com.takeaway")))
        assertFalse(exit.active(2_800L))
    }
}
