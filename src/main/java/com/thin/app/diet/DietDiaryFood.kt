/*
 * Holds one logged food entry: its date, name, calories and optional images.
 */
package com.thin.app.diet

data class DietDiaryFood(
    val recordId: Int,
    val date: String,
    val name: String,
    val kcal: Int,
    val imageUrl: String?,
    val recordTime: String = "",
    val originalImageUrl: String? = null,
)
