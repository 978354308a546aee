/*
 * Models the calorie-sharing overview read from JSON: pairing status, invite code, partner,
 * shared-day count, latest event, settings and widget snapshot.
 */
package com.thin.app.calorieshare

import com.google.gson.annotations.SerializedName

data class CalorieShareOverviewPayload(
    val status: String = STATUS_UNBOUND,
    @SerializedName("invite_code") val inviteCode: String = "",
    val friend: CalorieShareUser? = null,
    @SerializedName("shared_days") val sharedDays: Int = 0,
    @SerializedName("latest_event") val latestEvent: CalorieShareEvent? = null,
    val settings: CalorieShareSettingsPayload? = null,
    @SerializedName("widget_snapshot") val widgetSnapshot: CalorieShareWidgetPayload? = null,
) {
    /**
     * True only when status is "bound" and a friend is present, so a bound status without friend
     * data counts as unbound.
     */
    val isBound: Boolean
        get() = status == STATUS_BOUND && friend != null

    companion object {
        const val STATUS_UNBOUND = "unbound"
        const val STATUS_BOUND = "bound"
    }
}
