/*
 * Gson model of one stats bucket: its start, the completed fasting seconds and the completed
 * count.
 */
package com.thin.app.fasting

import com.google.gson.annotations.SerializedName

data class FastingBucket(
    @SerializedName("bucket_start_at") val start: Long,
    @SerializedName("completed_seconds") val completedSeconds: Long,
    @SerializedName("completed_count") val completedCount: Int,
)
