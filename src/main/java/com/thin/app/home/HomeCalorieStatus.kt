/*
 * Calorie status of one day as the server reports it in calorie_status: nothing recorded, within
 * the target, or over it.
 */
package com.thin.app.home

enum class HomeCalorieStatus(val apiValue: String) {
    UNRECORDED("unrecorded"),
    NOT_EXCEEDED("not_exceeded"),
    EXCEEDED("exceeded");

    companion object {
        /**
         * A missing or unknown value reads as UNRECORDED.
         */
        fun fromApi(value: String?): HomeCalorieStatus =
            entries.firstOrNull { it.apiValue.equals(value?.trim(), ignoreCase = true) } ?: UNRECORDED
    }
}
