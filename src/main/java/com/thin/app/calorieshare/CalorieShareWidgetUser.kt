/*
 * Holds one person's widget figures for Gson: consumed and target kcal, a share flag, and nullable
 * user and latest diet record.
 */
package com.thin.app.calorieshare

import com.google.gson.annotations.SerializedName

data class CalorieShareWidgetUser(
    val user: CalorieShareUser? = null,
    @SerializedName("share_calories")
    val shareCalories: Int = 1,
    @SerializedName("consumed_kcal")
    val consumedKcal: Int = 0,
    @SerializedName("target_kcal")
    val targetKcal: Int = 0,
    @SerializedName("latest_record")
    val latestRecord: CalorieShareDietRecord? = null
)
