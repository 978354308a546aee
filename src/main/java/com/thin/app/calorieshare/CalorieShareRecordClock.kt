package com.thin.app.calorieshare

/** 展示用的时刻（HH:mm）与小时。 */
internal data class CalorieShareRecordClock(
    val label: String,
    val hour: Int?,
)
