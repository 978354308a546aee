/*
 * Holds one food's name, detail text, image Int, ids and optional image URL.
 */
package com.thin.app.home

data class RecipeFoodData(
    val name: String,
    val detail: String,
    val imageRes: Int,
    val id: Int = 0,
    val foodId: Int = 0,
    val imageUrl: String? = null
)
