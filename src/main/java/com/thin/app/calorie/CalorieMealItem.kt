/*
 * Holds a meal's type, percent share and calories for the donut.
 */
package com.thin.app.calorie

data class CalorieMealItem(val type: String, val percent: Int, val calories: Int)
