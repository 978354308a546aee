/*
 * Wraps a comparator so the records it ties on are ordered by createdAt in descending string
 * order; only ties reach this second key.
 */
package com.thin.app.water

import com.thin.app.home.WaterRecordPayload
import kotlin.comparisons.compareValues

internal fun WaterViewModel.thenByDescendingCreatedAt(
    primary: Comparator<WaterRecordPayload>,
): Comparator<WaterRecordPayload> {
    val selector: (WaterRecordPayload) -> String? = { record -> record.createdAt }
    return Comparator<WaterRecordPayload> { left, right ->
        var order = primary.compare(left, right)
        if (order == 0) {
            // A null createdAt compares as empty, so it sorts last.
            order = compareValues(selector(right) ?: "", selector(left) ?: "")
        }
        order
    }
}
