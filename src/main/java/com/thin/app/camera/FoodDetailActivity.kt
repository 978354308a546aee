/*
 * Formats a nutrition integer for display and shows zero as "-".
 */
package com.thin.app.camera

internal fun Int.toNutritionValue(): String = if (this == 0) "-" else toString()
