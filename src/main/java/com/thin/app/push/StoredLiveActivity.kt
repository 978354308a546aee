/*
 * Pairs a LiveActivityPayload with string extras kept alongside it.
 */
package com.thin.app.push

data class StoredLiveActivity(
    val payload: LiveActivityPayload,
    val extra: Map<String, String>,
)
