package com.thin.app.camera

import com.google.gson.annotations.SerializedName

// 拍照识别食物的详细内容。
data class RecognizeFoodPayload(
    // 总重量，单位克。
    @SerializedName("weight_g")
    val weightG: Double? = null,
    // 原始重量，单位克。
    @SerializedName("origin_weight_g")
    val originWeightG: Double? = null,
    // 原始热量。
    @SerializedName("origin_calories")
    val originCalories: Double? = null,
    // 原始碳水。
    @SerializedName("origin_carbohydrates")
    val originCarbohydrates: Double? = null,
    // 原始蛋白质。
    @SerializedName("origin_protein")
    val originProtein: Double? = null,
    // 原始脂肪。
    @SerializedName("origin_fat")
    val originFat: Double? = null,
    // 原始膳食纤维。
    @SerializedName("origin_fiber")
    val originFiber: Double? = null,
    // 识别名称。
    val name: String? = null,
    // 热量。
    val calories: Double? = null,
    // 碳水。
    val carbohydrates: Double? = null,
    // 蛋白质。
    val protein: Double? = null,
    // 脂肪。
    val fat: Double? = null,
    // 膳食纤维。
    val fiber: Double? = null,
    val image: String? = null,
    val date: Double? = null,
    val note: String? = null,
    val nutrients: RecognizeNutrientsPayload? = null,
    // 份量百分比。
    @SerializedName("portion_percent")
    val portionPercent: Int? = null,
    // 份量百分比下限。
    @SerializedName("portion_percent_min")
    val portionPercentMin: Int? = null,
    // 份量百分比上限。
    @SerializedName("portion_percent_max")
    val portionPercentMax: Int? = null,
    // 餐次类型。
    @SerializedName("meal_type")
    val mealType: String? = null,
    // 原始图片 URL。
    @SerializedName("original_image_url")
    val originalImageUrl: String? = null,
    // 进食状态。
    @SerializedName("eat_status")
    val eatStatus: Int? = null,
    // 进食状态提示文案。
    @SerializedName("eat_status_msg")
    val eatStatusMsg: String? = null,
    // 进食原因说明。
    @SerializedName("eat_reason")
    val eatReason: String? = null,
    // 今日剩余量。
    @SerializedName("remaining_today")
    val remainingToday: Double? = null,
    // 进食后剩余量。
    @SerializedName("remaining_after")
    val remainingAfter: Double? = null,
    @SerializedName("usagesuggestions")
    val usageSuggestions: String? = null,
    @SerializedName("usagesuggestionsdesc")
    val usageSuggestionsDesc: String? = null,
    @SerializedName("usagesuggestionstip")
    val usageSuggestionsTip: String? = null
)
