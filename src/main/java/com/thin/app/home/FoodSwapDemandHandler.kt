/*
 * Supplies pages of replacement candidates for one recipe food when the swap picker passes a
 * demand and page number. The request runs in the activity's lifecycle scope. Each returned item
 * becomes a candidate with a formatted amount text and a placeholder image. The missing-ID and
 * failure paths both show a toast and deliver an empty page with hasMore false, so the picker gets
 * a final page rather than waiting.
 */
package com.thin.app.home

import androidx.lifecycle.lifecycleScope
import com.thin.app.R
import com.thin.app.core.common.toast
import com.thin.app.core.network.NetworkResult
import com.thin.app.kindspop.RecipeSwapCandidate
import com.thin.app.kindspop.RecipeSwapPage
import kotlinx.coroutines.launch

class FoodSwapDemandHandler(
    private val food: RecipeFoodData,
    private val activity: GeneratedRecipeActivity,
) : (String, Int, (RecipeSwapPage) -> Unit) -> Unit {
    override fun invoke(demand: String, page: Int, deliver: (RecipeSwapPage) -> Unit) {
        // A non-positive ID is treated as missing, and no request is sent.
        if (food.id <= 0) {
            activity.toast("食谱接口未返回餐食物 ID，暂时无法替换")
            deliver(RecipeSwapPage(emptyList(), hasMore = false))
            return
        }
        activity.lifecycleScope.launch {
            when (val result = activity.repository.recommendFood(food.id, demand, page = page)) {
                is NetworkResult.Success -> deliver(
                    RecipeSwapPage(
                        items = result.data.list.mapIndexed { index, item ->
                            val unit = item.unitText?.takeIf { value -> value.isNotBlank() } ?: item.unit.orEmpty()
                            // Portion, grams and calories, each part only when present, separated by "｜"
                            val amount = buildList {
                                // Example: portion 2, unit "cup", grams 150.9 and calories 180.5
                                // give "2cup｜150g｜180千卡". toInt truncates, and calories is added
                                // even when zero.
                                if (item.portion > 0) add("${item.portion}$unit")
                                if (item.grams > 0) add("${item.grams.toInt()}g")
                                add("${item.calories.toInt()}千卡")
                            }.joinToString("｜")
                            RecipeSwapCandidate(
                                foodId = item.foodId,
                                name = item.name,
                                detail = amount,
                                // Placeholder images rotate by position
                                imageRes = when (index % 3) {
                                    // Indexes 0, 3 and 6 get the first image, 1 and 4 the second,
                                    // and the rest the third. imageUrl is passed alongside.
                                    0 -> R.drawable.img_recipe_swap_vegetable
                                    1 -> R.drawable.img_recipe_swap_egg
                                    else -> R.drawable.img_recipe_swap_banana
                                },
                                imageUrl = item.image,
                            )
                        },
                        hasMore = result.data.hasMore,
                    ),
                )
                is NetworkResult.Failure -> {
                    activity.toast(result.message)
                    deliver(RecipeSwapPage(emptyList(), hasMore = false))
                }
            }
        }
    }
}
