/*
 * Wraps one optional DimensionRecordPayload, null by default, so readers must null-check it.
 */
package com.thin.app.home

data class DimensionSavePayload(
    val record: DimensionRecordPayload? = null,
)
