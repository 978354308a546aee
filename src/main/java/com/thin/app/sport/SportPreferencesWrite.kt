/*
 * Carries only the two warm-up timing values, which Gson writes under snake_case keys.
 */
package com.thin.app.sport

import com.google.gson.annotations.SerializedName

data class SportPreferencesWrite(
    @SerializedName("warm_up_seconds") val warmUpSeconds: Int,
    @SerializedName("warm_up_duration_seconds") val warmUpDurationSeconds: Int,
)
