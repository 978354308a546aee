/*
 * Four statistics periods: day, week, month and year.
 */
package com.thin.app.calorie

/** apiValue 为统计视图在接口中使用的取值。 */
enum class CalorieStatsTab(val apiValue: String) {
    DAY("day"), WEEK("week"), MONTH("month"), YEAR("year")
}
