/*
 * Stores nutrient values for the original weight alongside the current and original weights. from
 * rebuilds those original values, and scale turns one back into the amount for the current weight
 * and portion percent.
 */
package com.thin.app.camera

data class FoodNutrition(
    val weightG: Double = 0.0,
    val originWeightG: Double = 0.0,
    val calories: Double = 0.0,
    val carbohydrates: Double = 0.0,
    val protein: Double = 0.0,
    val fat: Double = 0.0,
    val fiber: Double = 0.0
) {
    /**
     * With originWeightG 100, weightG 150 and percent 50, a value is multiplied by 1.5 and then
     * 0.5, giving 0.75 of it.
     */
    fun scale(origin: Double, percent:Int):Double=origin*(if(originWeightG>0) weightG/originWeightG else 1.0)*(percent/100.0)
    companion object {
        fun from(weight:Double?,originWeight:Double?,percent:Int,calories:Double?,carbs:Double?,protein:Double?,fat:Double?,fiber:Double?,originCalories:Double?,originCarbs:Double?,originProtein:Double?,originFat:Double?,originFiber:Double?):FoodNutrition{
            val origin=originWeight?.takeIf{it.isFinite()&&it>=0.0}?:0.0
            val base=weight?.takeIf{it.isFinite()&&it>0.0}?:origin
            // Percent is floored at 1 and a zero origin uses a ratio of 1, so scale stays positive
            // for the division in fromOriginal. For example, 200 g of a 100 g origin at 100% gives
            // 2.
            val scale=(if(origin>0.0)base/origin else 1.0)*percent.coerceAtLeast(1)/100.0
            return FoodNutrition(base,origin,
                fromOriginal(scale,originCalories,calories),fromOriginal(scale,originCarbs,carbs),fromOriginal(scale,originProtein,protein),
                fromOriginal(scale,originFat,fat),fromOriginal(scale,originFiber,fiber))
        }
        // Uses the valid original value, otherwise derives it back from the displayed value
        private fun fromOriginal(scale:Double,origin:Double?,displayed:Double?):Double=origin?.takeIf{it.isFinite()&&it>=0.0}?:(displayed?:0.0)/scale
    }
}
