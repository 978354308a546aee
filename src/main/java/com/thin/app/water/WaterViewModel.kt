package com.thin.app.water

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.thin.app.core.network.toFlexibleDouble
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

/**
 * 解析"日期 → ml"的分组数据：支持数组与对象两种结构，
 * 无法识别的结构返回空表。
 */
internal fun parseGrouped(el: JsonElement?): Map<String, Int> {
    if (el == null || el.isJsonNull) return emptyMap()
    return when {
        // 数组：每项 { date 或 record_date, total_amount }
        el.isJsonArray -> el.asJsonArray.mapNotNull { item ->
            if (!item.isJsonObject) return@mapNotNull null
            val o = item.asJsonObject
            val date = o.str("date") ?: o.str("record_date") ?: return@mapNotNull null
            date to o.amountMl()
        }.toMap()

        // 对象：键是日期，值可能是数字，也可能是 { total_amount } 之类的对象
        el.isJsonObject -> el.asJsonObject.entrySet().mapNotNull { (key, value) ->
            when {
                value.isJsonPrimitive && key.isDateKey() ->
                    key to (value.toFlexibleDouble()?.roundToInt() ?: 0)
                value.isJsonObject -> {
                    val o = value.asJsonObject
                    val date = o.str("date") ?: o.str("record_date") ?: key.takeIf { it.isDateKey() }
                    (date?.takeIf { it.isNotBlank() } ?: return@mapNotNull null) to o.amountMl()
                }
                else -> null
            }
        }.toMap()

        else -> emptyMap()
    }
}

private fun String.isDateKey(): Boolean = length >= 8 && count { it == '-' } >= 2

private fun JsonObject.str(key: String): String? =
    get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotEmpty() }

private fun JsonObject.amountMl(): Int {
    // 依次尝试可能的字段名
    for (key in listOf("total_amount", "amount", "value", "avg_amount")) {
        val n = get(key).toFlexibleDouble()
        if (n != null) return n.roundToInt()
    }
    return 0
}

internal fun weekStart(source: Calendar): Calendar {
    val result = source.clone() as Calendar
    result.firstDayOfWeek = Calendar.MONDAY
    val shift = -((result.get(Calendar.DAY_OF_WEEK) + 5) % 7)
    result.add(Calendar.DAY_OF_MONTH, shift)
    return result
}

internal fun parseDate(date: String): Calendar? {
    val p = date.split(*charArrayOf())
    if (p.size != 3) return null
    return Calendar.getInstance().apply {
        set(p[0].toInt(), p[1].toInt() - 1, p[2].toInt())
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}

internal fun formatDate(calendar: Calendar): String =
    String.format(
        Locale.US,
        "",
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH) + 1,
        calendar.get(Calendar.DAY_OF_MONTH),
    )

internal fun literOf(totalMl: Int): String =
    String.format(Locale.US, "", totalMl / 1000f)

/** 记录时间：先取空格/T 之后的时间段，再拆分为时、分（可选秒） */
internal fun formatRecordTime(raw: String?, showSeconds: Boolean = false): String {
    if (raw.isNullOrBlank()) return ""
    val timePart = raw.substringAfterLast(' ').substringAfterLast('T')
    val parts = timePart.split(*charArrayOf())
    if (parts.size >= 2) {
        val hour = parts[0].padStart(2, '0')
        val minute = parts[1].padStart(2, '0')
        return if (showSeconds) {
            val second = parts.getOrNull(2)?.takeWhile { it.isDigit() }?.padStart(2, '0') ?: "00"
            "$hour:$minute:$second"
        } else "$hour:$minute"
    }
    return raw // 格式不识别，原样返回
}
