/*
 * Wraps the food endpoints of FoodApi in suspend calls that each return a NetworkResult, and turns
 * raw responses into UI models such as FoodRecognizeUiState and FoodLibraryItem. Image work runs
 * in a fixed order. A local file is checked, cut out on the Default dispatcher, then uploaded on
 * the IO dispatcher. The temporary cutout is deleted whatever the outcome. Diet save, edit and
 * correction requests are built from one NutritionBaseline plus the current percent. Each request
 * sends both the baseline per-100g figures and the scaled totals. The class keeps no state of its
 * own beyond the api instance. A corrected recognition result is merged into the current UI state
 * by mergeCorrectionInto.
 */
package com.thin.app.camera

import android.content.Context
import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.safeApiCall
import com.thin.app.core.network.safeApiCallIgnoreData
import java.io.File
import java.util.Calendar
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The api defaults to a NetworkModule-built FoodApi, so callers can pass their own FoodApi
 * instead.
 */
@Suppress("TooManyFunctions")
class FoodRepository(
    val api: FoodApi = NetworkModule.create(FoodApi::class.java)
) {
    suspend fun prepareManualFoodImages(
        context: Context,
        sourceFile: File
    ): NetworkResult<ManualFoodImageUrls> {
        // A missing path, a directory or a zero-length file fails at once, so no temp file is
        // created for bad input.
        if (!sourceFile.isFile || sourceFile.length() <= 0L) {
            return NetworkResult.Failure("图片无效，请重试")
        }
        // The cutout target is made in the app cache before the try/finally, so a failure here has
        // nothing to clean up and returns directly.
        val cutoutFile = try {
            File.createTempFile("manual_food_cutout_", ".png", context.cacheDir)
        } catch (error: Exception) {
            // Cancellation is rethrown rather than wrapped, so a cancelled coroutine stays
            // cancelled instead of reporting an ordinary failure.
            if (error is CancellationException) throw error
            // Uses the exception message when it is non-blank, otherwise a fixed user-facing
            // message. The same pattern repeats in the other catch blocks.
            return NetworkResult.Failure(
                error.message?.takeIf { it.isNotBlank() } ?: "食物图片处理失败，请重试",
                cause = error
            )
        }

        return try {
            // The cutout is CPU work, so it runs on Default. It must finish writing cutoutFile
            // before the upload reads it.
            withContext(Dispatchers.Default) {
                prepareManualFoodImages(sourceFile, context, cutoutFile)
            }
            // The upload sends the cutout file, not sourceFile, and yields the URLs returned to
            // the caller.
            val urls = withContext(Dispatchers.IO) {
                uploadManualFoodImages(cutoutFile)
            }
            NetworkResult.Success(urls)
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            NetworkResult.Failure(
                error.message?.takeIf { it.isNotBlank() } ?: "食物图片处理失败，请重试",
                cause = error
            )
        } finally {
            // Runs on success, failure and cancellation alike. Only the temp cutout is removed,
            // and the caller's sourceFile is left in place.
            cutoutFile.delete()
        }
    }

    suspend fun prepareCatalogFoodImages(
        context: Context,
        imageUrl: String
    ): NetworkResult<ManualFoodImageUrls> {
        // A blank URL fails without any network access.
        if (imageUrl.isBlank()) return NetworkResult.Failure("当前食物没有可用图片")
        val sourceFile = try {
            withContext(Dispatchers.IO) {
                // The download runs on IO, and its exceptions become a Failure with a
                // download-specific fallback message.
                downloadFoodImage(context, imageUrl)
            }
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            return NetworkResult.Failure(
                error.message?.takeIf { it.isNotBlank() } ?: "食物图片下载失败，请重试",
                cause = error
            )
        }
        // The downloaded file then goes through the same validate, cutout and upload path as a
        // manual photo.
        return prepareManualFoodImages(context.applicationContext, sourceFile)
    }

    suspend fun foodCatalogCategories(): NetworkResult<List<FoodCatalogCategory>> {
        val response = safeApiCall { api.foodCatalogCategories() }
        return when (response) {
            is NetworkResult.Success -> NetworkResult.Success(
                response.data.listOfObjects().mapNotNull(FoodCatalogCategory::fromJson)
            )
            is NetworkResult.Failure -> response
        }
    }

    /**
     * page and pageSize default to 1 and 50.
     */
    suspend fun foodCatalogFoods(
        type: String?,
        keyword: String?,
        page: Int = 1,
        pageSize: Int = 50
    ): NetworkResult<List<FoodLibraryItem>> {
        val response = safeApiCall {
            api.foodCatalogFoods(
                type = type?.takeIf { it.isNotBlank() },
                keyword = keyword?.takeIf { it.isNotBlank() },
                page = page,
                pageSize = pageSize.coerceIn(1, 50)
            )
        }
        return when (response) {
            is NetworkResult.Success -> NetworkResult.Success(
                response.data.listOfObjects().mapNotNull { json ->
                    foodCatalogItemFromJson(json, type.orEmpty())
                }
            )
            is NetworkResult.Failure -> response
        }
    }

    suspend fun addFoodCatalogToDiet(request: FoodCatalogAddToDietRequest): NetworkResult<Unit> {
        return safeApiCallIgnoreData {
            api.addFoodCatalogToDiet(request)
        }
    }

    suspend fun recognizeText(content: String, date: Long): NetworkResult<FoodRecognizeUiState> {
        // The request always sends quick = 1.
        val response = safeApiCall { api.recognizeText(content = content, date = date, quick = 1) }
        return when (response) {
            is NetworkResult.Success -> {
                // A null image becomes an empty string, and that one value fills both the original
                // and cutout image URLs.
                val imageUrl = response.data.image ?: ""
                NetworkResult.Success(response.data.toUiState(imageUrl, imageUrl))
            }
            is NetworkResult.Failure -> response
        }
    }

    suspend fun correctRecognition(
        description: String,
        current: FoodRecognizeUiState
    ): NetworkResult<FoodRecognizeUiState> {
        // The correction sends the prior baseline per-100g values and the totals scaled by
        // current.percent, so the server sees both the basis and the portion.
        val baseline = current.nutritionBaseline
        val response = safeApiCall {
            api.correctRecognition(
                description = description.trim(),
                currentName = current.foodName,
                currentWeightG = baseline.weightG,
                currentOriginWeightG = baseline.originWeightG,
                currentOriginCalories = baseline.calories,
                currentOriginCarbohydrates = baseline.carbohydrates,
                currentOriginProtein = baseline.protein,
                currentOriginFat = baseline.fat,
                currentOriginFiber = baseline.fiber,
                currentCalories = baseline.scale(baseline.calories, current.percent),
                currentCarbohydrates = baseline.scale(baseline.carbohydrates, current.percent),
                currentProtein = baseline.scale(baseline.protein, current.percent),
                currentFat = baseline.scale(baseline.fat, current.percent),
                currentFiber = baseline.scale(baseline.fiber, current.percent),
                portionPercent = current.percent,
                mealType = current.mealType.apiValue,
                date = current.recordTime.timeInMillis / 1000L
            )
        }
        return when (response) {
            is NetworkResult.Success -> NetworkResult.Success(
                response.data
                    .toUiState(current.originalImageUrl, current.imageUrl)
                    .mergeCorrectionInto(current)
            )
            is NetworkResult.Failure -> response
        }
    }

    suspend fun recognizeImage(
        originalPath: String,
        cutoutPath: String = originalPath,
        date: Long = System.currentTimeMillis() / 1000
    ): NetworkResult<FoodRecognizeUiState> {
        val originalFile = File(originalPath)
        // Both files must exist and be non-empty. The original is checked here but is not passed
        // to the upload below.
        if (!originalFile.exists() || originalFile.length() <= 0L) return NetworkResult.Failure("图片无效，请重试")
        val cutoutFile = File(cutoutPath)
        if (!cutoutFile.exists() || cutoutFile.length() <= 0L) return NetworkResult.Failure("图片无效，请重试")

        val (originalUrl, cutoutUrl) = try {
            withContext(Dispatchers.IO) {
                // The upload returns a pair that destructures into the original and cutout URLs.
                // This catch's Failure carries no cause.
                uploadRecognizeImages(cutoutFile)
            }
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            return NetworkResult.Failure(error.message?.takeIf { it.isNotBlank() } ?: "食物图片上传失败，请重试")
        }

        val response = safeApiCall {
            // Recognition is requested on the uploaded cutout URL, not on a local file.
            api.recognize(cutoutUrl, date)
        }
        return when (response) {
            is NetworkResult.Success -> NetworkResult.Success(response.data.toUiState(originalUrl, cutoutUrl))
            is NetworkResult.Failure -> response
        }
    }

    suspend fun saveToFoodLibrary(recordId: Int): NetworkResult<Unit> {
        return safeApiCallIgnoreData { api.saveToFoodLibrary(recordId) }
    }

    suspend fun saveManualFood(request: ManualFoodSaveRequest): NetworkResult<Unit> {
        return safeApiCallIgnoreData { api.manualSave(request) }
    }

    suspend fun saveCatalogFoodToLibrary(
        item: FoodLibraryItem,
        images: ManualFoodImageUrls
    ): NetworkResult<Unit> {
        return safeApiCallIgnoreData {
            saveCatalogFoodToLibrary(item, this, images)
        }
    }

    suspend fun createCustomFood(request: CustomFoodCreateRequest): NetworkResult<Unit> {
        return safeApiCallIgnoreData { api.createCustomFood(request) }
    }

    suspend fun deleteCustomFood(foodId: Int): NetworkResult<Unit> {
        return safeApiCallIgnoreData {
            api.deleteCustomFood(CustomFoodDeleteRequest(foodId))
        }
    }

    suspend fun deleteFromFoodLibrary(id: Int): NetworkResult<Unit> {
        return safeApiCallIgnoreData { api.deleteFromFoodLibrary(id) }
    }

    suspend fun foodLibrary(): NetworkResult<List<FoodLibraryItem>> {
        val response = safeApiCall { api.foodLibrary() }
        return when (response) {
            is NetworkResult.Success -> try {
                // Any exception thrown while mapping items is turned into a parse Failure instead
                // of propagating.
                NetworkResult.Success(response.data.map { FoodLibraryItem.fromJson(it) })
            } catch (error: Exception) {
                NetworkResult.Failure("食物库数据解析失败，请重试", cause = error)
            }
            is NetworkResult.Failure -> if (response.code == 1) {
                NetworkResult.Success(emptyList())
            } else {
                response
            }
        }
    }

    /**
     * Blank image URLs, note and usage-suggestion fields are sent as null. Nutrient totals are
     * baseline values scaled by state.percent.
     */
    suspend fun saveDiet(state: FoodRecognizeUiState): NetworkResult<Unit> {
        val baseline = state.nutritionBaseline
        return safeApiCallIgnoreData {
            api.saveDiet(
                name = state.foodName,
                date = state.recordTime.timeInMillis / 1000,
                mealType = state.mealType.apiValue,
                weightG = baseline.weightG,
                originWeightG = baseline.originWeightG,
                originCalories = baseline.calories,
                originCarbohydrates = baseline.carbohydrates,
                originProtein = baseline.protein,
                originFat = baseline.fat,
                originFiber = baseline.fiber,
                fiber = baseline.scale(baseline.fiber, state.percent),
                portionPercent = state.percent,
                originalImageUrl = state.originalImageUrl.takeIf { it.isNotBlank() },
                image = state.imageUrl.takeIf { it.isNotBlank() },
                calories = baseline.scale(baseline.calories, state.percent),
                carbohydrates = baseline.scale(baseline.carbohydrates, state.percent),
                protein = baseline.scale(baseline.protein, state.percent),
                fat = baseline.scale(baseline.fat, state.percent),
                note = state.note.takeUnless(String::isBlank),
                usageSuggestions = state.usageSuggestions.takeIf { it.isNotBlank() },
                usageSuggestionsDesc = state.usageSuggestionsDesc.takeIf { it.isNotBlank() },
                usageSuggestionsTip = state.usageSuggestionsTip.takeIf { it.isNotBlank() }
            )
        }
    }

    /**
     * Builds the same values as saveDiet, plus recordId. The usage-suggestion fields are not sent,
     * and note is passed as-is even when blank.
     */
    suspend fun editDiet(recordId: Int, state: FoodRecognizeUiState): NetworkResult<Unit> {
        val baseline = state.nutritionBaseline
        return safeApiCallIgnoreData {
            api.editDiet(
                id = recordId,
                name = state.foodName,
                date = state.recordTime.timeInMillis / 1000,
                mealType = state.mealType.apiValue,
                weightG = baseline.weightG,
                originWeightG = baseline.originWeightG,
                originCalories = baseline.calories,
                originCarbohydrates = baseline.carbohydrates,
                originProtein = baseline.protein,
                originFat = baseline.fat,
                originFiber = baseline.fiber,
                fiber = baseline.scale(baseline.fiber, state.percent),
                portionPercent = state.percent,
                originalImageUrl = state.originalImageUrl.takeIf { it.isNotBlank() },
                image = state.imageUrl.takeIf { it.isNotBlank() },
                calories = baseline.scale(baseline.calories, state.percent),
                carbohydrates = baseline.scale(baseline.carbohydrates, state.percent),
                protein = baseline.scale(baseline.protein, state.percent),
                fat = baseline.scale(baseline.fat, state.percent),
                note = state.note
            )
        }
    }

    /**
     * Deletes by record id and ignores any response data.
     */
    suspend fun deleteDiet(recordId: Int): NetworkResult<Unit> {
        return safeApiCallIgnoreData { api.deleteDiet(recordId) }
    }
}

/**
 * 以修订结果为基础，沿用当前状态的记录编号、份量、记录时间、餐次、备注和图片地址。
 */
fun FoodRecognizeUiState.mergeCorrectionInto(current: FoodRecognizeUiState): FoodRecognizeUiState {
    /**
     * recordTime is cloned so the merged state shares no mutable Calendar with current.
     */
    return copy(
        recordId = current.recordId,
        percent = current.percent,
        recordTime = current.recordTime.clone() as Calendar,
        mealType = current.mealType,
        note = current.note,
        originalImageUrl = current.originalImageUrl,
        imageUrl = current.imageUrl,
    )
}
