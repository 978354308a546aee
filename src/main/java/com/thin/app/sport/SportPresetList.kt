/*
 * Wraps the preset summaries in a single plans field.
 */
package com.thin.app.sport

data class SportPresetList(
    val plans: List<SportPreset>,
)
