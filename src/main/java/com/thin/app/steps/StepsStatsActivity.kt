package com.thin.app.steps

import java.text.NumberFormat
import java.util.Locale

import kotlin.Pair

// 把公里数格式化为展示用距离：不足 1 km 用整数米，否则保留 1 位小数。
// locale 默认跟随系统。
fun formatStepsDistance(kilometers: Double, locale: Locale = Locale.getDefault()): Pair<String, String> =
    if (kilometers < 1.0) NumberFormat.getIntegerInstance(locale).format(kilometers * 1000) to "m"
    else NumberFormat.getNumberInstance(locale).apply { minimumFractionDigits = 1; maximumFractionDigits = 1 }.format(kilometers) to "km"
