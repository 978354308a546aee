/*
 * Wraps a notice list, which is null when absent from JSON.
 */
package com.thin.app.fasting

data class FastingNotices(
    val notices: List<FastingNotice>?
)
