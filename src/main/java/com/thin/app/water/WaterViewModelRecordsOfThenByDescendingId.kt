/*
 * Wraps a comparator so its ties are broken by numeric record id, largest first.
 */
package com.thin.app.water

import com.thin.app.home.WaterRecordPayload
import kotlin.comparisons.compareValues

internal fun WaterViewModel.thenByDescendingId(
    primary: Comparator<WaterRecordPayload>,
): Comparator<WaterRecordPayload> {
    // Records without a numeric id sort last.
    val selector: (WaterRecordPayload) -> Long = { record ->
        record.id?.takeIf { it.isJsonPrimitive }?.asString?.toLongOrNull() ?: Long.MIN_VALUE
    }
    return Comparator<WaterRecordPayload> { left, right ->
        var order = primary.compare(left, right)
        if (order == 0) {
            // Swapped arguments make this descending, so ids 12 and 7 give 12 then 7;
            // non-primitive or unparsable ids map to Long.MIN_VALUE.
            order = compareValues(selector(right), selector(left))
        }
        order
    }
}
