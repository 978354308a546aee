/*
 * Parses a stored mode name into one of two manual entry modes by exact enum name.
 */
package com.thin.app.camera

/**
 * 手动添加食物的模式。
 */
internal enum class ManualFoodEntryMode {
    DIRECT_RECORD,
    CUSTOM_FOOD;

    companion object {
        // 未知或为空时回退为 DIRECT_RECORD
        fun from(value: String?): ManualFoodEntryMode {
            return entries.firstOrNull { it.name == value } ?: DIRECT_RECORD
        }
    }
}
