/*
 * Colours a week-day cell's status dot from the day's calorie status, and hides the dot for
 * disabled days.
 */
package com.thin.app.home

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.thin.app.R
import com.thin.app.databinding.ItemHomeWeekDayBinding

fun ItemHomeWeekDayBinding.renderCalorieStatus(day: HomeWeekDay) {
    calorieStatusDot.isVisible = day.enabled
    // The when has no else branch, so it must cover all three statuses, and adding a status forces
    // a new colour here.
    val colorRes = when (day.calorieStatus) {
        HomeCalorieStatus.UNRECORDED -> R.color.home_calorie_status_unrecorded
        HomeCalorieStatus.NOT_EXCEEDED -> R.color.home_calorie_status_ok
        HomeCalorieStatus.EXCEEDED -> R.color.home_calorie_status_over
    }
    calorieStatusDot.backgroundTintList =
        ColorStateList.valueOf(ContextCompat.getColor(root.context, colorRes))
}
