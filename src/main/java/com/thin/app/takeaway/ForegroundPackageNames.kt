/*
 * Maps a running-app process to a sequence of its package names, which is empty when pkgList is
 * null.
 */
package com.thin.app.takeaway

import android.app.ActivityManager

private object ForegroundPackageNames : (ActivityManager.RunningAppProcessInfo) -> Sequence<String> {
    override fun invoke(process: ActivityManager.RunningAppProcessInfo) = process.pkgList.orEmpty().asSequence()
}
