/*
 * Kind codes for CalorieShareEvent.type, kept as plain strings so they compare directly with
 * values parsed from JSON.
 */
package com.thin.app.calorieshare

object CalorieShareEventType {
    const val BOUND = "bound"
    const val EMOJI = "emoji"
    const val FOOD_STICKER = "food_sticker"
    const val REMIND_RECORD = "remind_record"
    const val DIET_UPDATED = "diet_updated"
    const val SETTINGS_UPDATED = "settings_updated"
    const val VIEWED = "viewed"
    const val UNBOUND = "unbound"
}
