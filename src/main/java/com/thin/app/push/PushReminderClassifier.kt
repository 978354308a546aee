package com.thin.app.push

object PushReminderClassifier {
    fun classify(
        extra: Map<String, String>,
        title: String? = null,
        text: String? = null,
    ): PushReminderType? {
        val keys = listOf("type", "reminder_type", "push_type", "code", "page", "meal_type")
        val candidates = keys.mapNotNull { extra[it] } + listOf(title.orEmpty(), text.orEmpty())
        for (candidate in candidates) {
            val type = classifyValue(candidate)
            if (type != null) return type
        }
        return null
    }

    private fun classifyValue(raw: String): PushReminderType? {
        val value = raw.trim()
        val normalized = value.lowercase()
        return when {
            "weight" in normalized || "体重" in value -> PushReminderType.WEIGHT
            "water" in normalized || "drink" in normalized || "喝水" in value ->
                PushReminderType.WATER
            normalized == "rest" || normalized.startsWith("rest_") || normalized.endsWith("_rest") ||
                "sleep" in normalized || "bedtime" in normalized || "睡觉" in value ||
                "睡眠" in value || "入睡" in value -> PushReminderType.REST
            "sedentary" in normalized || "long_sit" in normalized ||
                "exercise" in normalized || "activity" in normalized || "久坐" in value ||
                "运动" in value || "坐着" in value || "起来动" in value || "走走" in value ->
                PushReminderType.SEDENTARY
            "meal" in normalized || "breakfast" in normalized || "lunch" in normalized ||
                "dinner" in normalized || "早餐" in value || "午餐" in value || "晚餐" in value ->
                PushReminderType.MEAL
            else -> null
        }
    }
}
