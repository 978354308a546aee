/*
 * Value for one swap option; imageUrl defaults to null, leaving only imageRes.
 */
package com.thin.app.kindspop

data class RecipeSwapCandidate(
    val foodId: Int,
    val name: String,
    val detail: String,
    val imageRes: Int,
    val imageUrl: String? = null
)
