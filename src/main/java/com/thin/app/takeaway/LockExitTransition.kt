/*
 * Holds a 1.8-second window after begin in which the caller retries reaching home until
 * markHomeReached is called. Reentry into a target is accepted only after home was reached.
 */
package com.thin.app.takeaway

// 待解锁状态必须自身带过期时间。

class LockExitTransition {
    private var deadline = 0L
    private var homeReached = false

    fun begin(now: Long) {
        deadline = now + 1_800L
        homeReached = false
    }

    fun markHomeReached() {
        homeReached = true
    }

    fun acceptsReentry(packageName: String?, targets: Set<String>): Boolean =
        homeReached && packageName in targets

    fun shouldRetryHome(now: Long): Boolean = active(now) && !homeReached

    fun finish() {
        deadline = 0L
        homeReached = false
    }

    /**
     * A deadline of 0 means inactive.
     */
    fun active(now: Long): Boolean = deadline != 0L && now < deadline
}
