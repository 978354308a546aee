/*
 * Holds the fasting screen's plan, notices, busy flag, separate plan and notice errors, message
 * and pending completion.
 */
package com.thin.app.fasting

internal data class FastingUiState(
    val plan: FastingMyPlan? = null,
    val notices: List<FastingNotice> = emptyList(),
    val planBusy: Boolean = false,
    val planError: String? = null,
    val noticesError: String? = null,
    val message: String? = null,
    val completion: FastingPendingCompletion? = null
)
