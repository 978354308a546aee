/*
 * Pages records for one part; paging counts stay strings, defaulting to 1, 20 and 0.
 */
package com.thin.app.home

data class DimensionRecordsPayload(
    val part: String = "",
    val page: String = "1",
    val limit: String = "20",
    val total: String = "0",
    val records: List<DimensionRecordPayload> = emptyList(),
)
