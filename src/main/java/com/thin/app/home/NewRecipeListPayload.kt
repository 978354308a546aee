/*
 * One page of recipes with a total count; defaults give page 1, limit 20.
 */
package com.thin.app.home

data class NewRecipeListPayload(
    val list: List<NewRecipePayload> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val limit: Int = 20
)
