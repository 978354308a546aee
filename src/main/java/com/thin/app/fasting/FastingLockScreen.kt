/*
 * Keeps the signed-in user's fasting plan in a process-wide snapshot and derives from it the
 * lock-screen card, the takeaway fasting state and whether the runtime service is needed. update
 * accepts a plan only for the current session's user, bumps the revision and refreshes the card.
 * It resynchronizes AppRuntimeService when that need flips or the service has stopped.
 * refreshFromServer fetches with an 8-second timeout and routes the result back through update;
 * refreshDueAutoStart limits this to once per 30 seconds during the REFRESHING phase. All reads go
 * through currentPlan, which hides a snapshot owned by another user.
 */
package com.thin.app.fasting

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.sdk.PrivacyConsentManager
import com.thin.app.push.LiveActivityRuntimeInitializer
import com.thin.app.push.NotificationPermissionCoordinator
import com.thin.app.runtime.AppRuntimeService
import com.thin.app.takeaway.TakeawayLockStore
import kotlinx.coroutines.withTimeoutOrNull

object FastingLockScreen {
    private data class OwnedPlan(
        val userId: String,
        val plan: FastingMyPlan,
    )

    /**
     * Paired with its owner so that reads ignore it once a different user holds the session.
     */
    @Volatile private var snapshot: OwnedPlan? = null
    /**
     * Incremented on each update or account reset, so refreshFromServer can discard responses to
     * requests that began before the change.
     */
    private var revision = 0L
    private var refreshing = false
    /**
     * Reset to 0 whenever the plan changes, so the next auto-start check runs without waiting.
     */
    private var nextAutoStartCheckAtElapsed = 0L

    fun currentCard(nowSeconds: Long = fastingNow()): FastingLockCard? =
        currentPlan()?.let { lockCard(it, nowSeconds) }

    fun isTakeawayFastingActive(): Boolean =
        PrivacyConsentManager.isGranted() && currentPlan()?.let { isTakeawayFastingActive(it, fastingNow()) } == true

    fun needsRuntime(context: Context): Boolean {
        if (!canTrack(context)) return false
        val plan = currentPlan() ?: return false
        // Needed while awaiting an auto-start that has neither begun nor been followed by eating,
        // or while any card, COMPLETED included, is shown.
        return (plan.actualStart == null && plan.autoStart && plan.eatingStart == null) ||
            lockCard(plan, fastingNow()) != null
    }

    fun canDisplay(context: Context): Boolean =
        PrivacyConsentManager.isGranted() &&
            SessionManager.get().isLoggedIn() &&
            NotificationPermissionCoordinator.notificationsAllowed(context)

    fun canTrack(context: Context): Boolean =
        canDisplay(context) || (PrivacyConsentManager.isGranted() && TakeawayLockStore.tracksFasting(context))

    fun update(context: Context, userId: String, plan: FastingMyPlan) {
        if (SessionManager.get().currentSession()?.userId != userId) return
        // Read before the snapshot is swapped, so a flip in runtime need can be detected
        // afterwards.
        val active = needsRuntime(context)
        val changed = snapshot != OwnedPlan(userId, plan)
        revision += 1L
        snapshot = OwnedPlan(userId, plan)
        if (changed) nextAutoStartCheckAtElapsed = 0L
        refreshCard(context)
        if (active != needsRuntime(context) || (needsRuntime(context) && !AppRuntimeService.running)) {
            AppRuntimeService.synchronize(context)
        }
    }

    fun onAccountChanged(context: Context) {
        val owned = snapshot ?: return
        if (owned.userId != SessionManager.get().currentSession()?.userId) {
            revision += 1L
            snapshot = null
            nextAutoStartCheckAtElapsed = 0L
            refreshCard(context)
        }
    }

    suspend fun refreshFromServer(context: Context) {
        if (refreshing || !canTrack(context)) return
        val userId = SessionManager.get().currentSession()?.userId ?: return
        val expectedRevision = revision
        refreshing = true
        try {
            // A timeout gives null, which fails the Success check below and leaves the snapshot as
            // it was.
            val result = withTimeoutOrNull(8_000L) { FastingRepository().myPlan() }
            // Drop the response if the snapshot changed while the request was running.
            if (result is NetworkResult.Success && expectedRevision == revision) {
                update(context, userId, result.data)
            }
        } finally {
            refreshing = false
        }
    }

    suspend fun refreshDueAutoStart(context: Context) {
        val plan = currentPlan() ?: return
        if (plan.phase(fastingNow()) != FastingPhase.REFRESHING) return
        val elapsed = SystemClock.elapsedRealtime()
        if (elapsed < nextAutoStartCheckAtElapsed) return
        // Set before the fetch, so a failing request still delays the next attempt by 30 seconds.
        nextAutoStartCheckAtElapsed = elapsed + 30_000L
        refreshFromServer(context)
    }

    fun nextUpdateDelay(maxMillis: Long): Long {
        val plan = currentPlan() ?: return maxMillis
        val now = System.currentTimeMillis()
        val slideStart = plan.actualStart?.let { it * 1_000L }
        val boundary = when {
            slideStart != null && now >= slideStart && now < plan.end * 1_000L ->
                minOf(slideStart + ((now - slideStart) / (SLIDE_SECONDS * 1_000L) + 1L) * SLIDE_SECONDS * 1_000L, plan.end * 1_000L)
            plan.autoStart && plan.actualStart == null -> plan.plannedStart * 1_000L
            else -> return maxMillis
        }
        // A boundary at or before now falls back to maxMillis instead of zero.
        return (boundary - now).takeIf { it > 0L }?.coerceIn(1L, maxMillis) ?: maxMillis
    }

    private fun currentPlan(): FastingMyPlan? {
        val owned = snapshot ?: return null
        return owned.plan.takeIf { owned.userId == SessionManager.get().currentSession()?.userId }
    }

    private fun refreshCard(context: Context) {
        try {
            LiveActivityRuntimeInitializer.refresh(context)
        } catch (error: RuntimeException) {
            Log.w("FastingLockScreen", "Unable to refresh the lock screen card", error)
        }
    }
}

private val activeSlides = FastingLockSlide.entries.filter { it != FastingLockSlide.COMPLETED }
private const val SLIDE_SECONDS = 30L * 60L

fun lockCard(plan: FastingMyPlan, nowSeconds: Long): FastingLockCard? {
    val start = plan.actualStart ?: return null
    // No card before the start, once eating has begun, or when the plan has no fasting length.
    if (plan.eatingStart != null || nowSeconds < start || plan.plan.fastingSeconds <= 0L) return null
    val slide = if (nowSeconds >= plan.end) {
        FastingLockSlide.COMPLETED
    } else {
        // Rotates every 30 minutes through six slides: 7,200 s after the start gives 7,200 / 1,800
        // = 4, which is HOLD_ON; 10,800 s wraps back to BURNING.
        activeSlides[((nowSeconds - start) / SLIDE_SECONDS % activeSlides.size).toInt()]
    }
    return FastingLockCard(slide, start * 1_000L, plan.end * 1_000L)
}

/**
 * Unlike lockCard, this ignores the plan end, so it stays true after completion until eating
 * starts.
 */
fun isTakeawayFastingActive(plan: FastingMyPlan, nowSeconds: Long): Boolean =
    plan.plan.fastingSeconds > 0L && plan.eatingStart == null && plan.actualStart?.let { nowSeconds >= it } == true
