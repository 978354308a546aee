/*
 * Plain JUnit tests, with no Android runtime, pin the fasting rules by building values directly.
 * They cover which FastingPhase a FastingMyPlan reports at a given second, which BodyStage an
 * elapsed time falls in, and which EarlyEndReminder applies when a fast ends early. Each check
 * sits one second before or exactly at a threshold.
 */
package com.thin.app.fasting

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules the fasting tab rests on: phase over time, body stage by elapsed hours, the early-end reminder. */
class FastingRulesTest {
    /**
     * A 16-hour fast (57,600 s) and an 8-hour eating window (28,800 s); the phase and reminder
     * checks below use these second counts.
     */
    private val plan16 = FastingPlan("16-8", "16:8", 16 * 3600L, 8 * 3600L, null, 3)
    /**
     * plannedStart is fixed at 10,000, and the defaults give a scheduled plan that has not started
     * and has no eating window, so each case changes one field.
     */
    private fun mine(actualStart: Long? = null, eatingStart: Long? = null, autoStart: Boolean = false) =
        FastingMyPlan("1", plan16, plannedStart = 10_000L, actualStart = actualStart, autoStart = autoStart, eatingStart = eatingStart)

    @Test
    fun phaseFollowsTheScheduleTheFastAndTheEatingWindow() {
        // Before plannedStart the plan is READY and at plannedStart it is DUE.
        assertEquals(FastingPhase.READY, mine().phase(9_999L))
        assertEquals(FastingPhase.DUE, mine().phase(10_000L))
        // With autoStart set, plannedStart yields REFRESHING instead of DUE.
        assertEquals(FastingPhase.REFRESHING, mine(autoStart = true).phase(10_000L))
        // With actualStart 10,000 the fast is ACTIVE through 10,000 + 57,600 − 1 = 67,599 and
        // OVERTIME from 67,600.
        assertEquals(FastingPhase.ACTIVE, mine(actualStart = 10_000L).phase(10_000L + 16 * 3600L - 1))
        assertEquals(FastingPhase.OVERTIME, mine(actualStart = 10_000L).phase(10_000L + 16 * 3600L))
        // After a fast ends at 70,000 the 8-hour eating window runs, then the next fast is due.
        val eating = mine(eatingStart = 70_000L)
        assertEquals(FastingPhase.EATING, eating.phase(70_000L + 8 * 3600L - 1))
        assertEquals(FastingPhase.DUE, eating.phase(70_000L + 8 * 3600L))
        // The next window starts at eatingStart plus the eating length: 70,000 + 28,800 = 98,800.
        assertEquals(70_000L + 8 * 3600L, eating.fastingWindowStart)
    }

    @Test
    fun bodyStageStartsAtItsHour() {
        // A negative elapsed time still counts as RISE; the later stages begin at exactly 4 h
        // (14,400 s), 14 h and 40 h.
        assertEquals(BodyStage.RISE, BodyStage.at(-5L))
        assertEquals(BodyStage.RISE, BodyStage.at(4 * 3600L - 1))
        assertEquals(BodyStage.FALL, BodyStage.at(4 * 3600L))
        assertEquals(BodyStage.FAT, BodyStage.at(14 * 3600L))
        assertEquals(BodyStage.AUTOPHAGY, BodyStage.at(40 * 3600L))
    }

    @Test
    fun earlyEndReminderIsStrongBeforeHalfwayGentleAfterAndNoneAtTheTarget() {
        // Half of 57,600 is 28,800: one second earlier is STRONG, and from 28,800 on it is GENTLE.
        assertEquals(EarlyEndReminder.STRONG, EarlyEndReminder.at(28_799L, 57_600L))
        assertEquals(EarlyEndReminder.GENTLE, EarlyEndReminder.at(28_800L, 57_600L))
        // An odd plan length rounds the half up.
        assertEquals(EarlyEndReminder.STRONG, EarlyEndReminder.at(28_800L, 57_601L))
        // Ending at the full planned length gives no reminder at all.
        assertNull(EarlyEndReminder.at(57_600L, 57_600L))
        assertEquals(30L, EarlyEndReminder.GENTLE.waitSeconds)
    }
}
