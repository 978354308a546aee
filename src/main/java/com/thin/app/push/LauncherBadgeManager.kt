/*
 * Sets or clears the launcher icon badge count, discarding any failure the badge library throws.
 */
package com.thin.app.push

import android.content.Context
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Apply launcher badges through ShortcutBadger.
 */
object LauncherBadgeManager {

    fun set(context: Context, count: Int) {
        runCatching {
            ShortcutBadger.applyCount(context, count)
        }
    }

    fun clear(context: Context) {
        runCatching {
            ShortcutBadger.removeCount(context)
        }
    }
}
