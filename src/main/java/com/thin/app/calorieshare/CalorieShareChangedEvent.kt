/*
 * Carries a calorie-share change type, with an emoji code that defaults to empty.
 */
package com.thin.app.calorieshare

data class CalorieShareChangedEvent(
    val eventType: String,
    val emojiCode: String = ""
)
