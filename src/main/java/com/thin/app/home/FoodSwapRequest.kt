/*
 * Fetches replacement candidates for one food of the activity's recipe and hands one page of them
 * to a callback. It is invoked with a demand text and a page number. It rejects foods without a
 * positive id. Otherwise it launches a coroutine on the activity's lifecycle scope, picks the
 * repository call by recipe type and maps each returned item to a display candidate. Every path
 * through the code ends in a single deliver call, which gets an empty, final page on failure.
 */
package com.thin.app.home

import androidx.lifecycle.lifecycleScope
import com.thin.app.R
import com.thin.app.core.common.toast
import com.thin.app.core.network.NetworkResult
import com.thin.app.kindspop.RecipeSwapCandidate
import com.thin.app.kindspop.RecipeSwapPage
import kotlinx.coroutines.launch

/**
 * 获取可替换食物。
 */
internal class FoodSwapRequest(
    private val food: RecipeFoodData,
    private val activity: RecipeDetailActivity
) : (String, Int, (RecipeSwapPage) -> Unit) -> Unit {
    override fun invoke(demand: String, page: Int, deliver: (RecipeSwapPage) -> Unit) {
        // A non-positive id leaves nothing to query, but the caller still receives an empty final
        // page so it can stop loading.
        if (food.id <= 0) {
            activity.toast("食谱接口未返回餐食物 ID，暂时无法替换")
            deliver(RecipeSwapPage(emptyList(), hasMore = false)); return
        }
        activity.lifecycleScope.launch {
            // Non-custom recipes ignore page and always request 10 items, so only custom recipes
            // can report further pages.
            val result = if (activity.recipe.type != "custom") {
                activity.repository.recommendNewRecipeFood(activity.recipe.id, food.id, demand, 10)
            } else {
                activity.repository.recommendFood(food.id, demand, page = page)
            }
            when (result) {
                is NetworkResult.Success -> {
                    val data = result.data
                    val items = data.list.mapIndexed { index, item ->
                        val nutrition = buildList {
                            // A blank unitText falls back to unit. For example, portion 0, grams
                            // 140.6 and calories 46.7 yield 140g｜46千卡, because toInt truncates.
                            val displayUnit = item.unitText?.takeIf { it.isNotBlank() } ?: item.unit.orEmpty()
                            if (item.portion > 0) add("${item.portion}$displayUnit")
                            if (item.grams > 0) add("${item.grams.toInt()}g")
                            add("${item.calories.toInt()}千卡")
                        }.joinToString("｜")
                        RecipeSwapCandidate(
                            foodId = item.foodId,
                            name = item.name,
                            detail = nutrition,
                            imageRes = when (index % 3) {
                                0 -> R.drawable.img_recipe_swap_vegetable
                                1 -> R.drawable.img_recipe_swap_egg
                                else -> R.drawable.img_recipe_swap_banana
                            },
                            imageUrl = item.image
                        )
                    }
                    deliver(
                        RecipeSwapPage(
                            items = items,
                            hasMore = activity.recipe.type == "custom" && data.hasMore
                        )
                    )
                }
                is NetworkResult.Failure -> {
                    activity.toast(result.message)
                    deliver(RecipeSwapPage(emptyList(), hasMore = false))
                }
            }
        }
    }
}
