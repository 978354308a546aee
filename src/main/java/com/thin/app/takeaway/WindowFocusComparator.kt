/*
 * Sorts accessibility windows so that focused windows come first and active ones next, by
 * comparing a score in descending order (focused counts 2, active counts 1).
 */
package com.thin.app.takeaway

import android.view.accessibility.AccessibilityWindowInfo

private class WindowFocusComparator : java.util.Comparator<AccessibilityWindowInfo> {
    override fun compare(a: AccessibilityWindowInfo, b: AccessibilityWindowInfo): Int {
        val aScore = (if (a.isFocused) 2 else 0) + if (a.isActive) 1 else 0
        val bScore = (if (b.isFocused) 2 else 0) + if (b.isActive) 1 else 0
        return bScore.compareTo(aScore)
    }
}
