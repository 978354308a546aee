/*
 * Builds the seven-day strip for the diet diary, reusing the shared current-week strip unless a
 * past date outside it was requested, and keeps a fixed sample food list with a helper that turns
 * it into diary rows for a date.
 */
@file:JvmName("DietDiaryViewModelKt")

package com.thin.app.diet

import com.thin.app.R
import com.thin.app.home.HomeWeekDay
import com.thin.app.home.currentWeekDays
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal fun diaryWeekDays(selectedDate: String?): List<HomeWeekDay> {
    val currentWeek = currentWeekDays(selectedDate)
    if (selectedDate.isNullOrBlank() || currentWeek.any { it.date == selectedDate }) {
        return currentWeek
    }
    val parsedDate = runCatching {
        SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .apply { isLenient = false }
            .parse(selectedDate)
    }.getOrNull() ?: return currentWeek
    val selected = Calendar.getInstance().apply { time = parsedDate }
    // Unparseable or future dates also fall back to the current week; strict parsing rejects
    // out-of-range fields such as a thirteenth month.
    if (selected.after(Calendar.getInstance())) return currentWeek
    // Past dates outside the current week get the seven days ending on that date.
    selected.add(Calendar.DAY_OF_MONTH, -6)
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .apply { isLenient = false }
    // Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so slot 0
    // is never read.
    val weekLabelRes = intArrayOf(
        0,
        R.string.home_week_sun,
        R.string.home_week_mon,
        R.string.home_week_tue,
        R.string.home_week_wed,
        R.string.home_week_thu,
        R.string.home_week_fri,
        R.string.home_week_sat,
    )
    // For a past date D the strip runs from D−6 through D with every day enabled, and only the
    // last cell can match the input and be selected.
    return List(7) {
        val date = format.format(selected.time)
        val dayOfWeek = selected.get(Calendar.DAY_OF_WEEK)
        val day = HomeWeekDay(
            weekLabelRes = weekLabelRes[dayOfWeek],
            dayOfMonth = selected.get(Calendar.DAY_OF_MONTH),
            selected = date == selectedDate,
            date = date,
            enabled = true,
        )
        // The calendar advances after each day is read, so the list comes out in ascending date
        // order.
        selected.add(Calendar.DAY_OF_MONTH, 1)
        day
    }
}

private val MockDietFoodItems = listOf(
    "麻辣烫" to 500,
    "奥尔良烤鸡" to 681,
    "猪蹄" to 680,
    "牛排" to 337,
    "天友纯牛奶" to 155,
    "红烧牛腩炖土豆" to 480,
    "葱香鸡蛋土豆饼" to 320,
    "番茄肉丸方便面" to 520,
    "泰式奶茶" to 280,
    "韩式牛肉能量碗" to 685,
    "番茄炒蛋" to 210,
    "青椒肉丝" to 350,
    "米饭" to 230,
    "水饺" to 410,
    "酸辣粉" to 390,
    "黄焖鸡米饭" to 620,
    "豆浆油条" to 280,
    "香蕉" to 90,
    "苹果" to 80,
    "酸奶" to 130,
)

private const val PREVIEW_MOCK_FOODS = false

private fun mockFoods(date: String): List<DietDiaryFood> {
    // Each sample row gets id −1, −2 and so on by its position, with no image.
    return MockDietFoodItems.mapIndexed { index, (name, calories) ->
        DietDiaryFood(
            recordId = -(index + 1),
            date = date,
            name = name,
            kcal = calories,
            imageUrl = null,
        )
    }
}
