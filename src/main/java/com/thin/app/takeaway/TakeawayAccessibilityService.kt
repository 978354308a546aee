/*
 * Accessibility service behind the takeaway lock. Every window change names a foreground app,
 * resolved from the active window, the event and the running processes; when that app is one the
 * user locked and TakeawayLockStore gives a reason, the service sends the user home and opens
 * TakeawayLockActivity with the lock message. LockExitTransition keeps the way home going for
 * 1.8 seconds while the locked app is still in front, and locks again only once home was reached
 * and the app is opened anew. Today's diet is fetched now and then, so the calorie rule sees
 * current figures.
 */
package com.thin.app.takeaway

import android.accessibilityservice.AccessibilityService
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityWindowInfo
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.network.NetworkResult
import com.thin.app.home.HomeRepository
import com.thin.app.runtime.AppRuntimeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class TakeawayAccessibilityService : AccessibilityService() {
    val handler = Handler(Looper.getMainLooper())
    /**
     * Set when a forced refresh is asked for while one is running; the running one then starts
     * another when it ends.
     */
    var refreshPending = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var refreshJob: Job? = null
    /**
     * elapsedRealtime of the last diet refresh, so window events refresh at most once a minute.
     */
    private var lastRefresh = 0L
    private val exit = LockExitTransition()
    private var eventPackage: String? = null
    private var eventWindowId: Int? = null

    override fun onServiceConnected() {
        super.onServiceConnected()
        AppRuntimeService.synchronize(this)
        refreshDiet(true)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        eventPackage = event.packageName?.toString()
        eventWindowId = event.windowId
        evaluate()
        refreshDiet(false)
    }

    override fun onInterrupt() = Unit

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        scope.cancel()
        super.onDestroy()
        AppRuntimeService.synchronize(this)
    }

    /**
     * Decides about the app in front now and locks it when the store gives a reason.
     */
    fun evaluate() {
        val store = TakeawayLockStore(this)
        val targets = store.packages
        if (targets.isEmpty()) return
        val now = SystemClock.elapsedRealtime()
        val window = activeWindow()
        val foreground = resolvedLockForeground(
            activeWindowPackage = window?.root?.packageName?.toString(),
            eventPackage = eventPackage,
            runningTargetPackage = runningTargetPackage(targets),
            taskTargetPackage = null,
            ownPackage = packageName,
            targets = targets,
            activeWindowId = window?.id,
            eventWindowId = eventWindowId,
        )
        if (exit.active(now)) {
            when {
                // Home was reached and a locked app is opened again: lock it anew.
                exit.acceptsReentry(foreground, targets) -> exit.finish()
                // Still on the way out of the locked app.
                foreground in targets -> {
                    if (exit.shouldRetryHome(now)) goHome()
                    return
                }
                else -> {
                    exit.markHomeReached()
                    return
                }
            }
        }
        val target = foreground?.takeIf { it in targets } ?: return
        val reason = store.reason(target)
        Log.i(TAG, store.diagnostics(target, reason))
        reason ?: return
        exit.begin(now)
        goHome()
        startActivity(
            Intent(this, TakeawayLockActivity::class.java)
                .putExtra(TakeawayLockActivity.EXTRA_REASON, reason.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
        )
    }

    /**
     * Fetches today's diet for the signed-in user; without force at most once a minute.
     */
    fun refreshDiet(force: Boolean) {
        if (refreshJob?.isActive == true) {
            if (force) refreshPending = true
            return
        }
        val now = SystemClock.elapsedRealtime()
        if (!force && lastRefresh != 0L && now - lastRefresh < 60_000L) return
        val userId = SessionManager.get().currentSession()?.userId ?: return
        lastRefresh = now
        refreshJob = scope.launch { refreshDietFor(userId) }
    }

    /**
     * Fetches today's diet, then calls evaluate only if the fetch succeeded and the signed-in user
     * is still userId. Whatever the result, a pending refresh is cleared and posted again.
     */
    private suspend fun refreshDietFor(userId: String) {
        val result = HomeRepository().dietToday(TakeawayLockStore.today())
        if (result is NetworkResult.Success && SessionManager.get().currentSession()?.userId == userId) evaluate()
        if (refreshPending) { refreshPending = false; handler.post { refreshDiet(true) } }
    }

    /**
     * Goes home now and, while the exit transition wants it, tries again shortly after.
     */
    private fun goHome() {
        performGlobalAction(GLOBAL_ACTION_HOME)
        handler.postDelayed({ if (exit.shouldRetryHome(SystemClock.elapsedRealtime())) evaluate() }, 600L)
    }

    /**
     * The application window the user is most likely looking at: focused first, then active,
     * then the topmost layer.
     */
    private fun activeWindow(): AccessibilityWindowInfo? =
        runCatching { windows }.getOrNull().orEmpty()
            .filter { it.type == AccessibilityWindowInfo.TYPE_APPLICATION }
            .sortedWith(WindowFocusComparator().then(LayerDescendingComparator()))
            .firstOrNull()

    private fun runningTargetPackage(targets: Set<String>): String? =
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses.orEmpty()
            .asSequence()
            .filter(ForegroundImportanceFilter)
            .flatMap(ForegroundPackageNames)
            .firstOrNull { it in targets }

    companion object {
        private const val TAG = "TakeawayLock"

        /**
         * Whether the user turned this service on in the system's accessibility settings.
         */
        fun enabled(context: Context): Boolean {
            val expected = ComponentName(context, TakeawayAccessibilityService::class.java)
            val services = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
                ?: return false
            return services.split(':').any { ComponentName.unflattenFromString(it) == expected }
        }
    }
}

/**
 * Sorts accessibility windows so that focused windows come first and active ones next, by
 * comparing a score in descending order (focused counts 2, active counts 1).
 */
private class WindowFocusComparator : java.util.Comparator<AccessibilityWindowInfo> {
    override fun compare(a: AccessibilityWindowInfo, b: AccessibilityWindowInfo): Int {
        val aScore = (if (a.isFocused) 2 else 0) + if (a.isActive) 1 else 0
        val bScore = (if (b.isFocused) 2 else 0) + if (b.isActive) 1 else 0
        return bScore.compareTo(aScore)
    }
}

/**
 * Sorts accessibility windows by layer, highest first, by comparing b's layer to a's.
 */
private class LayerDescendingComparator : java.util.Comparator<AccessibilityWindowInfo> {
    override fun compare(a: AccessibilityWindowInfo, b: AccessibilityWindowInfo): Int =
        b.layer.compareTo(a.layer)
}

/**
 * Predicate that is true only for processes whose importance is exactly IMPORTANCE_FOREGROUND.
 */
private object ForegroundImportanceFilter : (ActivityManager.RunningAppProcessInfo) -> Boolean {
    override fun invoke(process: ActivityManager.RunningAppProcessInfo) =
        process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
}

/**
 * Maps a running-app process to a sequence of its package names, which is empty when pkgList is
 * null.
 */
private object ForegroundPackageNames : (ActivityManager.RunningAppProcessInfo) -> Sequence<String> {
    override fun invoke(process: ActivityManager.RunningAppProcessInfo) = process.pkgList.orEmpty().asSequence()
}
