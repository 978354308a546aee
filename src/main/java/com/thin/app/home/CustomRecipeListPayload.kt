/*
 * Holds one page of custom recipe plan summaries with paging totals.
 */
package com.thin.app.home

data class CustomRecipeListPayload(
    val list: List<CustomRecipeListItemPayload> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val limit: Int = 20
)
