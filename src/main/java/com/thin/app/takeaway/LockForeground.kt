/*
 * Picks which package counts as foreground for locking by combining active-window, event, top-task
 * and running-target hints. resolvedLockForeground checks target packages first and falls back to
 * eventLockForeground, which prefers confirmedLockForeground over the event package.
 */
package com.thin.app.takeaway

fun confirmedLockForeground(
    activeWindowPackage: String?,
    ownPackage: String,
): String? = activeWindowPackage?.takeIf {
    // Null, blank or this app's own package gives null.
    it.isNotBlank() && it != ownPackage
}

fun eventLockForeground(
    activeWindowPackage: String?,
    eventPackage: String?,
    ownPackage: String,
): String? = confirmedLockForeground(activeWindowPackage, ownPackage)
    ?: eventPackage.takeIf { !it.isNullOrBlank() && it != ownPackage }

fun resolvedLockForeground(
    activeWindowPackage: String?,
    eventPackage: String?,
    runningTargetPackage: String?,
    taskTargetPackage: String?,
    ownPackage: String,
    targets: Set<String>,
    activeWindowId: Int? = null,
    eventWindowId: Int? = null,
): String? = when {
    // An active-window package in targets is trusted outright.
    activeWindowPackage in targets -> activeWindowPackage
    // A target event counts only when the window id, the top task or the running target confirms it.
    eventPackage in targets && sameValidWindow(activeWindowId, eventWindowId) ->
        eventPackage
    eventPackage in targets && taskTargetPackage == eventPackage ->
        eventPackage
    eventPackage in targets && activeWindowPackage.isNullOrBlank() &&
        runningTargetPackage == eventPackage -> eventPackage
    // A target event that none of these confirms yields null instead of falling through to the
    // task or running hints.
    eventPackage in targets -> null
    taskTargetPackage in targets -> taskTargetPackage
    // For non-target events, the top task wins first, then the running target when an event exists
    // or no active window is known.
    eventPackage != null && runningTargetPackage in targets ->
        runningTargetPackage
    activeWindowPackage.isNullOrBlank() && runningTargetPackage in targets ->
        runningTargetPackage
    else -> eventLockForeground(
        activeWindowPackage,
        eventPackage,
        ownPackage,
    )
}

/**
 * A null or negative id never matches, even when both sides are equal.
 */
private fun sameValidWindow(first: Int?, second: Int?): Boolean =
    first != null && first >= 0 && first == second
