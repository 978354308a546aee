package com.thin.app.kindspop

import com.thin.app.camera.FoodMealType
import java.util.Calendar

/**
 * 食物详情页编辑弹窗回传结果。
 */
data class FoodResultEditResult(
    val weightG: Double,
    val calories: Double,
    val carbohydrates: Double,
    val protein: Double,
    val fat: Double,
    val percent: Int,
    val mealType: FoodMealType,
    val recordTime: Calendar,
    val foodName: String,
    val note: String
)
