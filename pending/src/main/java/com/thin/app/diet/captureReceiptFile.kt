/*
 * Binds each image URL into its print food item concurrently, one async task per pair, and
 * suspends until every binding has finished.
 */
package com.thin.app.diet

import com.thin.app.databinding.ItemDietDiaryPrintFoodBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

private suspend fun CoroutineScope.captureReceiptFile(
    items: List<Pair<String, ItemDietDiaryPrintFoodBinding>>,
    activity: DietDiaryActivity
): List<Unit> =
    items.map { (url, binding) ->
        async { activity.bindPrintFoodImage(binding, url) }
    }.awaitAll()
