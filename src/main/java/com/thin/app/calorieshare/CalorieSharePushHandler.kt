/*
 * Handles incoming push extras by spotting calorie-share pushes, refreshing the home widget,
 * clearing the local cache on unbinding and posting a change event on the event bus. customPayload
 * merges a push's custom JSON string into its extras map, which handle can then read.
 */
package com.thin.app.calorieshare

import android.content.Context
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.common.ext.defaultGson
import com.thin.app.widget.CalorieShareWidgetUpdater

object CalorieSharePushHandler {

    private const val PUSH_TYPE = "calorie_share"

    fun handle(context: Context, extra: Map<String, String>): Boolean {
        val pushType = extra["type"].orEmpty()
        // Falls back to the suffix of type: "calorie_share_unbound" gives "unbound", while a bare
        // "calorie_share" gives an empty event type.
        val eventType = extra["event_type"].orEmpty().ifBlank {
            pushType.removePrefix("calorie_share_").takeIf { pushType.startsWith("calorie_share_") }.orEmpty()
        }
        val isCalorieSharePush = pushType == PUSH_TYPE ||
            pushType.startsWith("calorie_share_") ||
            extra["biz"] == PUSH_TYPE
        if (isCalorieSharePush) {
            // Reminder pushes leave the widget alone. Any other event applies the inline snapshot,
            // or asks for a full refresh when the snapshot is absent, blank or unparseable.
            if (eventType != "remind_record") {
                var refreshed = false
                extra["widget_snapshot"]?.takeIf { it.isNotBlank() }?.let { json ->
                    runCatching { defaultGson.fromJson(json, CalorieShareWidgetPayload::class.java) }
                        .getOrNull()
                        ?.let {
                            CalorieShareWidgetUpdater.updateFromSnapshot(context, it)
                            refreshed = true
                        }
                }
                if (!refreshed) {
                    CalorieShareWidgetUpdater.requestRefresh(context)
                }
            }
            if (eventType == "unbound") {
                CalorieShareCache.clear(context)
            }
            EventBusExtend.postToBus(
                CalorieShareChangedEvent(
                    eventType,
                    extra["emoji_code"].orEmpty(),
                ),
            )
            // True means the extras were a calorie-share push and have been handled.
            return true
        }
        return false
    }

    fun customPayload(custom: String?, extra: Map<String, String>): Map<String, String> {
        if (custom.isNullOrBlank()) return extra
        val jsonMap = runCatching {
            defaultGson.fromJson(custom, Map::class.java)?.entries
                ?.associate { it.key.toString() to it.value?.toString().orEmpty() }
        }.getOrNull().orEmpty()
        // On duplicate keys the custom JSON value wins. Unparseable JSON leaves extra unchanged,
        // and null values become empty strings.
        return extra + jsonMap
    }
}
