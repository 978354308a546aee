/*
 * Wraps a single string id, which defaults to an empty string.
 */
package com.thin.app.home

data class DimensionDeletePayload(
    val id: String = "",
)
