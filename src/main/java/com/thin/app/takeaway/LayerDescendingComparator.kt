/*
 * Sorts accessibility windows by layer, highest first, by comparing b's layer to a's.
 */
package com.thin.app.takeaway

import android.view.accessibility.AccessibilityWindowInfo

private class LayerDescendingComparator : java.util.Comparator<AccessibilityWindowInfo> {
    override fun compare(a: AccessibilityWindowInfo, b: AccessibilityWindowInfo): Int =
        b.layer.compareTo(a.layer)
}
