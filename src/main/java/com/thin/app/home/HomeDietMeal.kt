/*
 * Immutable value holding one meal entry's date, time, food name, image and calories, compared by
 * content.
 */
package com.thin.app.home

data class HomeDietMeal(
    val recordId: Int?,
    val date: String,
    val timeLabel: String,
    val foodName: String,
    val mealTypeLabelRes: Int,
    val imageUrl: String?,
    val kcal: Int
)
