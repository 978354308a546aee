/*
 * One page of swap candidates; hasMore says whether another page follows.
 */
package com.thin.app.kindspop

data class RecipeSwapPage(
    val items: List<RecipeSwapCandidate>,
    val hasMore: Boolean
)
