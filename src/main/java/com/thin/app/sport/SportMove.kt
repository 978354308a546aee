/*
 * Gson-mapped exercise move whose count_unit decides whether targets are seconds or repetitions;
 * it formats set captions and builds a default SportSet from its defaults.
 */
package com.thin.app.sport

import com.google.gson.annotations.SerializedName

data class SportMove(
    val id: String,
    val title: String,
    @SerializedName("area_ids") val areaIds: List<String>,
    @SerializedName("thumbnail_url") val thumbnailUrl: String?,
    @SerializedName("default_reps") val defaultReps: Int,
    @SerializedName("default_sets") val defaultSets: Int,
    @SerializedName("count_unit") val countUnit: String
) {
    /**
     * Any count_unit other than exactly "seconds", including other casing, counts as repetitions.
     */
    val timed: Boolean get() = countUnit == "seconds"

    val unitLabel: String get() = if (timed) "秒" else "个"

    val caption: String get() = formatSets(defaultSets, defaultReps)

    /** 例：2组 × 10个  /  3组 × 30秒 */
    fun formatSets(sets: Int, target: Int): String = "$sets${"组"} × $target${unitLabel}"

    /**
     * Passes defaultReps before defaultSets, the reverse of the order formatSets takes.
     */
    fun defaultSet(): SportSet =
        SportSet(this, defaultReps, defaultSets, 0.0)
}
