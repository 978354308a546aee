package com.thin.app.push

enum class PushReminderType(val apiField: String) {
    MEAL("meal"),
    WEIGHT("weight"),
    WATER("water"),
    SEDENTARY("sedentary"),
    REST("rest"),
}
