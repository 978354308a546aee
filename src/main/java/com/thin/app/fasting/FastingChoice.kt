/*
 * Display model for a selectable option, in which only the title is required.
 */
package com.thin.app.fasting

data class FastingChoice(
    val title: String,
    val badge: String? = null,
    val detail: String? = null,
    val showFreeBadge: Boolean = false,
)
