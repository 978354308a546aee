/*
 * Wraps a RecipeApi so callers get NetworkResult values for recipe lists and details, custom
 * recipe generation and editing, food and meal swaps, recording eaten foods and recipe plans. Most
 * methods pass their arguments straight into safeApiCall, and a few reshape them first: flags
 * become 1 or null, the day count is clamped, replacements are sent as JSON and plan names are
 * shortened. The current plan arrives as a raw JsonObject and is read field by field by lenient
 * helpers that fall back from a nested plan object to the outer data. preparePlanFoodRecordImages
 * produces the two URLs that recordPlanFood takes by downloading a food image, removing its
 * background into a temporary PNG, uploading two versions of it and deleting the file.
 */
package com.thin.app.home

import android.content.Context
import android.graphics.Rect
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.thin.app.camera.FoodCutoutEngine
import com.thin.app.camera.FoodImageHelper
import com.thin.app.camera.FoodUploadImages
import com.thin.app.core.network.AlyUploadRepository
import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.safeApiCall
import com.thin.app.core.network.safeApiCallIgnoreData
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The api parameter defaults to an instance built by NetworkModule.create, and any other RecipeApi
 * can be passed in instead.
 */
class RecipeRepository(
    private val api: RecipeApi = NetworkModule.create(RecipeApi::class.java)
) {
    /**
     * One Gson serves both ways: it writes food replacements in setRecipePlan and maps plan JSON
     * in parseCurrentRecipePlan.
     */
    private val gson = Gson()

    suspend fun newRecipes(page: Int = 1, limit: Int = 20): NetworkResult<NewRecipeListPayload> =
        safeApiCall { api.newRecipeList(page = page, limit = limit) }

    suspend fun newRecipeDetail(id: Int): NetworkResult<NewRecipePayload> =
        safeApiCall { api.newRecipeDetail(id) }

    suspend fun recommendNewRecipeFood(
        recipeId: Int,
        sourceMealFoodId: Int,
        demand: String,
        limit: Int = 3
    ): NetworkResult<RecipeFoodRecommendationPayload> =
        safeApiCall { api.recommendNewRecipeFood(recipeId, sourceMealFoodId, demand, limit) }

    suspend fun customRecipes(page: Int = 1, limit: Int = 20): NetworkResult<CustomRecipeListPayload> =
        safeApiCall { api.customRecipeList(page = page, limit = limit) }

    suspend fun deleteCustomRecipe(id: Int): NetworkResult<Unit> =
        safeApiCallIgnoreData { api.deleteCustomRecipe(id) }

    suspend fun customRecipeDetail(id: Int): NetworkResult<CustomRecipePayload> =
        safeApiCall { api.customRecipeDetail(id) }

    suspend fun recommendFood(
        mealFoodId: Int,
        demand: String,
        limit: Int = 10,
        page: Int = 1
    ): NetworkResult<RecipeFoodRecommendationPayload> =
        safeApiCall { api.recommendFood(mealFoodId, demand, limit, page) }

    suspend fun generate(request: CustomRecipeGenerateRequest): NetworkResult<CustomRecipePayload> =
        safeApiCall {
            api.generateCustomRecipe(
                calorieTarget = request.calorieTarget,
                saveManualTarget = request.saveManualTarget.takeIf { it }?.let { 1 },
                strictCalorieTarget = request.strictCalorieTarget.takeIf { it }?.let { 1 },
                proteinTarget = request.proteinTarget,
                fatTarget = request.fatTarget,
                carbsTarget = request.carbsTarget,
                days = request.days.coerceIn(1, 30),
                startDate = request.startDate,
                dietPreference = request.dietPreference,
                foodAllergens = request.foodAllergens,
                mealsPerDay = request.mealsPerDay.toString(),
                mealScenarios = request.mealScenarios,
                clientRequestId = request.clientRequestId
            )
        }

    suspend fun swapFood(
        mealFoodId: Int,
        excludeFoodId: Int? = null,
        targetFoodId: Int? = null,
        demand: String? = null
    ): NetworkResult<CustomRecipePayload> =
        safeApiCall { api.swapFood(mealFoodId, excludeFoodId, targetFoodId, demand) }

    suspend fun swapMeal(mealId: Int): NetworkResult<CustomRecipePayload> =
        safeApiCall { api.swapMeal(mealId) }

    suspend fun swapPlanMeal(planMealId: Int): NetworkResult<CustomRecipePayload> =
        safeApiCall { api.swapPlanMeal(planMealId) }

    /**
     * removeFood takes a food id plus exactly one owner id, the meal food here and the plan food
     * in removePlanFood, with the other left null.
     */
    suspend fun removeCustomFood(mealFoodId: Int, foodId: Int): NetworkResult<CustomRecipePayload> =
        safeApiCall { api.removeFood(foodId, mealFoodId, null) }

    suspend fun removePlanFood(planFoodId: Int, foodId: Int): NetworkResult<CustomRecipePayload> =
        safeApiCall { api.removeFood(foodId, null, planFoodId) }

    suspend fun restoreFood(mealFoodId: Int): NetworkResult<CustomRecipePayload> =
        safeApiCall { api.restoreFood(mealFoodId) }

    suspend fun recordFood(
        mealFoodId: Int,
        recordDate: String,
        recordTime: String
    ): NetworkResult<RecipeFoodRecordPayload> =
        safeApiCall { api.recordRecipeFood(mealFoodId, recordDate, recordTime) }

    suspend fun currentRecipePlan(): NetworkResult<RecipePlanStatusPayload> {
        // Only a Success is parsed. Any exception from parsing becomes a Failure carrying its
        // message, or a fixed fallback text, while a Failure from the call is returned unchanged.
        return when (val result = safeApiCall { api.currentRecipePlan() }) {
            is NetworkResult.Success -> try {
                NetworkResult.Success(parseCurrentRecipePlan(result.data))
            } catch (error: Throwable) {
                NetworkResult.Failure(error.message ?: "当前食谱计划解析失败", cause = error)
            }
            is NetworkResult.Failure -> result
        }
    }

    suspend fun setRecipePlan(
        recipeId: Int,
        recipeType: String,
        startDate: String,
        replaceExisting: Boolean,
        planName: String? = null,
        foodReplacements: List<RecipeFoodReplacement> = emptyList()
    ): NetworkResult<RecipePlanPayload> =
        safeApiCall {
            api.setRecipePlan(
                recipeId = recipeId,
                recipeType = recipeType,
                startDate = startDate,
                replaceExisting = if (replaceExisting) 1 else 0,
                planName = planName?.take(50),
                foodReplacements = gson.toJson(foodReplacements)
            )
        }

    suspend fun recordPlanFood(
        planFoodId: Int,
        recordDate: String,
        recordTime: String,
        imageUrl: String,
        originalImageUrl: String
    ): NetworkResult<RecipeFoodRecordPayload> =
        safeApiCall {
            api.recordPlanFood(planFoodId, recordDate, recordTime, imageUrl, originalImageUrl)
        }

    suspend fun preparePlanFoodRecordImages(
        context: Context,
        foodImageUrl: String
    ): NetworkResult<RecipeRecordImageUrls> {
        // A blank URL fails at once, before any download or file is created.
        if (foodImageUrl.isBlank()) return NetworkResult.Failure("当前食物没有可用图片")
        val appContext = context.applicationContext
        // Declared outside the try so the finally block can delete the temp file whatever step
        // fails. It stays null if the failure comes before the file exists.
        var cutoutFile: File? = null
        return try {
            // Glide's submit().get() blocks until the download finishes, so it runs on the IO
            // dispatcher.
            val sourceFile = withContext(Dispatchers.IO) {
                Glide.with(appContext)
                    .asFile()
                    .load(foodImageUrl)
                    .submit()
                    .get()
            }
            val outputFile = File.createTempFile(
                "recipe_food_cutout_",
                ".png",
                appContext.cacheDir
            )
            cutoutFile = outputFile
            // Decoding and background removal are CPU work on the Default dispatcher. Each bitmap
            // is recycled exactly once, because a later step may hand back the same object it was
            // given.
            withContext(Dispatchers.Default) {
                val original = FoodImageHelper.decodeFoodBitmap(sourceFile.absolutePath)
                    ?: throw IllegalArgumentException("无法读取当前食物图片")
                try {
                    val cutout = FoodCutoutEngine.get(appContext)
                        .clearBackground(original, Rect(0, 0, original.width, original.height))
                        .getOrThrow()
                    val base = try {
                        FoodImageHelper.prepareFoodCutoutBase(cutout)
                    } catch (error: Throwable) {
                        // base was never created here, so only cutout is freed. original is freed
                        // by the outer finally.
                        if (cutout !== original && !cutout.isRecycled) cutout.recycle()
                        throw error
                    }
                    try {
                        if (!FoodImageHelper.savePng(base, outputFile)) {
                            // error() throws an IllegalStateException, which the outer catch turns
                            // into a Failure with this message.
                            error("食物抠图生成失败")
                        }
                    } finally {
                        if (base !== cutout && !base.isRecycled) base.recycle()
                        if (cutout !== original && !cutout.isRecycled) cutout.recycle()
                    }
                } finally {
                    if (!original.isRecycled) original.recycle()
                }
            }
            val urls = withContext(Dispatchers.IO) {
                // use closes the prepared images once both uploads have returned, or when an
                // upload throws. The cutout becomes originalImageUrl and the outlined version
                // becomes imageUrl.
                FoodUploadImages.prepare(outputFile).use { prepared ->
                    RecipeRecordImageUrls(
                        originalImageUrl = AlyUploadRepository.uploadFile(prepared.cutout),
                        imageUrl = AlyUploadRepository.uploadFile(prepared.outlined)
                    )
                }
            }
            NetworkResult.Success(urls)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Only Exception subclasses become a Failure. A blank or missing message is replaced
            // by a fixed retry hint.
            NetworkResult.Failure(
                error.message?.takeIf { it.isNotBlank() } ?: "食物图片处理失败，请重试",
                cause = error
            )
        } finally {
            cutoutFile?.delete()
        }
    }

    /**
     * When data is null or has_plan is false, only hasPlan is filled. Otherwise fields are read from the nested
     * plan object, or from data itself when it has none. A "plan" value that is not an object
     * makes Gson throw, and currentRecipePlan turns that into a Failure.
     */
    private fun parseCurrentRecipePlan(data: JsonObject?): RecipePlanStatusPayload {
        if (data == null || !data.flexibleBoolean("has_plan")) {
            return RecipePlanStatusPayload(hasPlan = false)
        }
        val plan = data.getAsJsonObject("plan") ?: data
        val recipeType = plan.string("recipe_type")
            .ifBlank { data.string("recipe_type") }
        // The whole plan object is also mapped to CustomRecipePayload, so the same JSON supplies
        // both the plan metadata and the recipe content.
        val plannedRecipePayload = gson.fromJson(plan, CustomRecipePayload::class.java)
        return RecipePlanStatusPayload(
            hasPlan = true,
            plan = RecipePlanPayload(
                planId = plan.int("plan_id").takeIf { it > 0 } ?: data.int("plan_id"),
                recipeId = plan.int("recipe_id").takeIf { it > 0 } ?: data.int("recipe_id"),
                recipeType = recipeType,
                recipeName = plan.string("recipe_name").ifBlank { data.string("recipe_name") },
                startDate = plan.string("plan_start_date")
                    .ifBlank { plan.string("start_date") }
                    .ifBlank { data.string("plan_start_date") },
                endDate = plan.string("plan_end_date")
                    .ifBlank { plan.string("end_date") }
                    .ifBlank { data.string("plan_end_date") },
                days = plan.int("plan_days").takeIf { it > 0 }
                    ?: plan.int("days").takeIf { it > 0 }
                    ?: data.int("plan_days"),
                planName = plan.string("plan_name"),
                needVip = plan.intOrNull("need_vip") ?: data.intOrNull("need_vip") ?: 1,
                isActive = plan.intOrNull("is_active") ?: data.intOrNull("is_active") ?: 1,
                isExpired = if (plan.flexibleBoolean("is_expired")) 1 else 0,
                targetDate = plan.string("target_date").ifBlank { data.string("target_date") },
                calorieTarget = plan.int("calorie_target").takeIf { it > 0 } ?: data.int("calorie_target"),
                dailyCalorieTargets = runCatching {
                    // When both keys are absent, fromJson gets null and returns null, so orEmpty
                    // gives an empty list. A malformed array is caught by runCatching and also
                    // gives an empty list.
                    gson.fromJson(
                        plan.get("daily_calorie_targets") ?: data.get("daily_calorie_targets"),
                        Array<RecipeDailyCalorieTargetPayload>::class.java
                    )?.toList()
                }.getOrDefault(emptyList()).orEmpty()
            ),
            snapshot = plannedRecipePayload
        )
    }

    /**
     * A missing key or JSON null gives an empty string. A number is returned as its text, so 5
     * becomes "5".
     */
    private fun JsonObject.string(name: String): String =
        get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

    private fun JsonObject.int(name: String): Int =
        intOrNull(name) ?: 0

    /**
     * Both 7 and "7" give 7, while 7.5, "abc" or a missing key give null.
     */
    private fun JsonObject.intOrNull(name: String): Int? =
        get(name)?.takeUnless { it.isJsonNull }?.asString?.toIntOrNull()

    /**
     * Accepts 1, "1", true or "TRUE" as true. A missing key, JSON null, 0 or any other text gives
     * false, because let still runs on null and null equals neither value.
     */
    private fun JsonObject.flexibleBoolean(name: String): Boolean =
        get(name)?.takeUnless { it.isJsonNull }?.asString.let {
            it == "1" || it.equals("true", ignoreCase = true)
        }
}
