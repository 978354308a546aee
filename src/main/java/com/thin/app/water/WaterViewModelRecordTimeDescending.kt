/*
 * Builds a comparator that orders water records newest first by formatted time, comparing right
 * before left for descending order.
 */
package com.thin.app.water

import com.thin.app.home.WaterRecordPayload
import kotlin.comparisons.compareValues
import kotlin.text.isNotBlank

internal fun WaterViewModel.recordTimeDescending(
    recordTime: (WaterRecordPayload) -> String? = { record -> record.recordTime?.takeIf { it.isNotBlank() } ?: record.createdAt },
): Comparator<WaterRecordPayload> {
    return Comparator<WaterRecordPayload> { left, right ->
        compareValues(formatRecordTime(recordTime(right), true), formatRecordTime(recordTime(left), true))
    }
}
