/*
 * String codes for the five emoji reactions.
 */
package com.thin.app.calorieshare

object CalorieShareEmoji {
    const val KISS = "kiss"
    const val TEARY = "teary"
    const val PARTY = "party"
    const val POOP = "poop"
    const val ANGRY = "angry"

    /**
     * Holds all five codes for membership checks.
     */
    val values = setOf(KISS, TEARY, PARTY, POOP, ANGRY)
}
