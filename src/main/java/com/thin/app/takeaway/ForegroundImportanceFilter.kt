/*
 * Predicate that is true only for processes whose importance is exactly IMPORTANCE_FOREGROUND.
 */
package com.thin.app.takeaway

import android.app.ActivityManager

private object ForegroundImportanceFilter : (ActivityManager.RunningAppProcessInfo) -> Boolean {
    override fun invoke(process: ActivityManager.RunningAppProcessInfo) =
        process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
}
