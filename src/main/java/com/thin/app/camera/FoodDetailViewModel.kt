/*
 * Builds the editing UI state for a saved diet record. Each value is taken from the nested food
 * object first and from the record's own field when the food value is missing. Nutrition is built
 * by FoodNutrition.from. The base values are scaled back to a full portion by toBase.
 * parseRecordTime resolves the record time against the page date, and its hour picks the meal type
 * when none is given. Backs the screen for one diet record by holding a single FoodRecognizeUiState
 * in a StateFlow. That state is filled either directly from a library item or by fetching the day's
 * records from the server and picking one by id. Save-to-library, sticker download, edit and delete
 * all act on the current state, and the `saving` flag in it stops a second action from starting
 * while one is in flight. Each action sets the flag before launching its coroutine and clears it
 * when done, except a successful delete, which finishes the screen. Successful edits and deletes
 * post a DietChangedEvent on the event bus.
 */
package com.thin.app.camera

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.thin.app.R
import com.thin.app.core.common.AppContext
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.common.ext.deleteSafely
import com.thin.app.core.common.ext.imageSave2Album
import com.thin.app.core.common.ext.logE
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseViewModel
import com.thin.app.home.DietChangedEvent
import com.thin.app.home.DietRecordPayload
import com.thin.app.home.HomeRepository
import com.thin.app.kindspop.FoodResultEditResult
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both repositories have default instances, so the class can be built with no arguments.
 */
class FoodDetailViewModel(
    private val repository: HomeRepository = HomeRepository(),
    private val foodRepository: FoodRepository = FoodRepository()
) : BaseViewModel() {

    /**
     * All writes go through this flow, either as a whole replacement or as a copy via `update`,
     * and the UI only sees the read-only `uiState`.
     */
    private val mutableState = MutableStateFlow(FoodRecognizeUiState())
    val uiState: StateFlow<FoodRecognizeUiState> = mutableState.asStateFlow()

    fun loadLibraryItem(item: FoodLibraryItem) {
        // Replaces the whole state, dropping any earlier record id or `saving` flag.
        mutableState.value = item.toUiState()
    }

    fun load(recordId: Int, date: String) {
        viewModelScope.launch {
            when (val result = repository.dietToday(date)) {
                is NetworkResult.Success -> {
                    // The record is looked up by id within the full list for `date`, so an id
                    // missing from that day's list counts as a load failure and closes the screen.
                    val record = result.data.records.orEmpty().find { it.id == recordId }
                    if (record == null) {
                        showMessage(AppContext.get().getString(R.string.food_detail_load_failed))
                        finish()
                    } else {
                        mutableState.value = record.toFoodUiState(date)
                    }
                }
                is NetworkResult.Failure -> {
                    showMessage(
                        result.message.orEmpty().ifBlank {
                            AppContext.get().getString(R.string.food_detail_load_failed)
                        }
                    )
                    finish()
                }
            }
        }
    }

    fun saveToFoodLibrary() {
        val current = mutableState.value
        // Returns silently when the record is not ready or another action is running.
        if (!current.ready || current.saving) return
        val recordId = current.recordId
        // A null or non-positive id cannot be sent, so failure is reported before `saving` is set.
        if (recordId == null || recordId <= 0) {
            showMessage(AppContext.get().getString(R.string.food_detail_save_library_failed))
            return
        }
        mutableState.update { it.copy(saving = true) }
        showLoading()
        viewModelScope.launch {
            try {
                when (val result = foodRepository.saveToFoodLibrary(recordId)) {
                    is NetworkResult.Success -> showMessage(
                        AppContext.get().getString(R.string.food_detail_save_library_done)
                    )
                    is NetworkResult.Failure -> {
                        showMessage(
                            result.message.orEmpty().ifBlank {
                                AppContext.get().getString(R.string.food_detail_save_library_failed)
                            }
                        )
                    }
                }
            } finally {
                // Runs in `finally`, so the flag and loading indicator are cleared whether the
                // call returns or throws.
                mutableState.update { it.copy(saving = false) }
                hideLoading()
            }
        }
    }

    fun downloadSticker() {
        val current = mutableState.value
        // Picks the image to export. For example, with imageUrl "" and a non-blank
        // originalImageUrl, the original is loaded, cut out and outlined. With a non-blank
        // imageUrl, that image is saved as-is.
        val targetUrl = current.imageUrl.ifBlank { current.originalImageUrl }
        if (targetUrl.isBlank()) {
            showMessage(AppContext.get().getString(R.string.food_detail_download_sticker_empty))
            return
        }
        // The empty-URL check comes first, so its message appears even while another action is
        // busy.
        if (current.saving) return

        mutableState.update { it.copy(saving = true) }
        showLoading()
        viewModelScope.launch {
            val context = AppContext.get()
            runCatching {
                // Decoding, cutout and file work run off the main thread
                withContext(Dispatchers.IO) {
                    // `submit().get()` blocks until the bitmap is decoded, which is why this runs
                    // inside Dispatchers.IO.
                    val rawBitmap = Glide.with(context)
                        .asBitmap()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .load(targetUrl)
                        .submit()
                        .get()
                    val cutoutBitmap = if (current.imageUrl.isBlank()) {
                        ensureCutoutBitmap(rawBitmap)
                    } else {
                        rawBitmap
                    }
                    val stickerBitmap = if (current.imageUrl.isBlank()) {
                        FoodImageHelper.prepareOutlinedFoodSticker(cutoutBitmap)
                    } else {
                        cutoutBitmap
                    }
                    // The timestamp keeps file names apart across repeated exports.
                    val outputFile = File(context.cacheDir, "food_sticker_${System.currentTimeMillis()}.png")
                    if (!FoodImageHelper.savePng(stickerBitmap, outputFile)) {
                        // `error` throws IllegalStateException, which `runCatching` turns into the
                        // failure branch.
                        error("encode png failed")
                    }
                    // The identity checks recycle only bitmaps that a helper step newly created,
                    // never one still used by an earlier step. `rawBitmap` itself is not recycled
                    // here.
                    if (stickerBitmap !== cutoutBitmap && !stickerBitmap.isRecycled) {
                        stickerBitmap.recycle()
                    }
                    if (cutoutBitmap !== rawBitmap && !cutoutBitmap.isRecycled) {
                        cutoutBitmap.recycle()
                    }
                    outputFile.imageSave2Album()
                    outputFile.deleteSafely()
                }
            }.onSuccess {
                hideLoading()
                mutableState.update { state -> state.copy(saving = false) }
                showMessage(context.getString(R.string.food_detail_download_sticker_success))
            }.onFailure { throwable ->
                hideLoading()
                mutableState.update { state -> state.copy(saving = false) }
                throwable.logE()
                showMessage(context.getString(R.string.food_detail_download_sticker_failed))
            }
        }
    }

    /**
     * A bitmap that already has meaningful alpha is treated as cut out. Otherwise the engine
     * clears the background, falls back to the source if that fails, and the result is trimmed of
     * transparent borders either way.
     */
    private suspend fun ensureCutoutBitmap(source: Bitmap): Bitmap {
        if (FoodImageHelper.hasMeaningfulAlpha(source)) {
            return source
        }
        return FoodCutoutEngine.get(AppContext.get())
            .clearBackground(source)
            .getOrElse { source }
            .let { FoodImageHelper.trimTransparentArea(it) }
    }

    fun applyEdit(result: FoodResultEditResult) {
        val current = mutableState.value
        if (!current.ready || current.saving) return
        val recordId = current.recordId
        if (recordId == null || recordId <= 0) {
            showMessage(AppContext.get().getString(R.string.food_detail_edit_failed))
            return
        }
        // Builds the edited state before the server answers. A blank name keeps the old one, and
        // percent is clamped, so 0 becomes 1 and 150 becomes 100. The Calendar is cloned so later
        // changes to the edit result do not reach the state.
        val updated = current.copy(
            saving = true,
            foodName = result.foodName.trim().ifBlank { current.foodName },
            nutrition = current.nutritionBaseline.copy(
                weightG = result.weightG,
                calories = result.calories,
                carbohydrates = result.carbohydrates,
                protein = result.protein,
                fat = result.fat
            ),
            percent = result.percent.coerceIn(1, 100),
            recordTime = (result.recordTime.clone() as Calendar),
            mealType = result.mealType,
            note = result.note.trim()
        )
        // Shows the edit right away. The failure branch restores the untouched `current` snapshot.
        mutableState.value = updated
        showLoading()
        viewModelScope.launch {
            when (val response = foodRepository.editDiet(recordId, updated)) {
                is NetworkResult.Success -> {
                    hideLoading()
                    mutableState.update { it.copy(saving = false) }
                    EventBusExtend.postToBus(DietChangedEvent())
                    // Reloads using the edited record time's date in yyyy-MM-dd form. For example,
                    // a record moved to 2 March is looked up in that day's list. `load` starts its
                    // own coroutine, and the message below is shown without waiting for it.
                    load(recordId, SimpleDateFormat("yyyy-MM-dd", Locale.US).format(updated.recordTime.time))
                    showMessage(AppContext.get().getString(R.string.food_detail_edit_saved))
                }
                is NetworkResult.Failure -> {
                    hideLoading()
                    // Assigning `current` instead of updating reverts every edited field, not just
                    // `saving`.
                    mutableState.value = current.copy(saving = false)
                    showMessage(
                        response.message.orEmpty().ifBlank {
                            AppContext.get().getString(R.string.food_detail_edit_failed)
                        }
                    )
                }
            }
        }
    }

    fun delete() {
        val current = mutableState.value
        // The same guards as the other mutating actions apply.
        if (!current.ready || current.saving) return
        val recordId = current.recordId
        if (recordId == null || recordId <= 0) {
            showMessage(AppContext.get().getString(R.string.food_detail_delete_failed))
            return
        }
        mutableState.update { it.copy(saving = true) }
        showLoading()
        viewModelScope.launch {
            when (val response = foodRepository.deleteDiet(recordId)) {
                is NetworkResult.Success -> {
                    // On success `saving` stays true, so no further action can start before the
                    // screen finishes.
                    hideLoading()
                    EventBusExtend.postToBus(DietChangedEvent())
                    showMessage(AppContext.get().getString(R.string.food_detail_deleted))
                    finish()
                }
                is NetworkResult.Failure -> {
                    hideLoading()
                    mutableState.update { it.copy(saving = false) }
                    showMessage(
                        response.message.orEmpty().ifBlank {
                            AppContext.get().getString(R.string.food_detail_delete_failed)
                        }
                    )
                }
            }
        }
    }
}

/**
 * 将饮食记录转换为 [FoodRecognizeUiState]：优先取食物字段，缺失时回退到记录本身的字段。
 */
fun DietRecordPayload.toFoodUiState(
    date: String,
): FoodRecognizeUiState {
    val f = food
    // The portion falls back to 100 and is kept at 1 or more, so toBase never divides by zero. For
    // example, 0 becomes 1.
    val pct = (f?.portionPercent ?: portionPercent ?: 100).coerceAtLeast(1)
    val recordTime = parseRecordTime(recordTime, date)
    val image = imageUrl ?: f?.imageUrl ?: f?.image
    val weightG = f?.weightG ?: weightG
    val originWeightG = f?.originWeightG ?: originWeightG
    val calories = f?.calories ?: calories
    val carbohydrates = f?.carbohydrates ?: f?.nutrients?.carbohydrates ?: carbohydrates
    val protein = f?.protein ?: f?.nutrients?.protein ?: protein
    val fat = f?.fat ?: f?.nutrients?.fat ?: fat
    val fiber = f?.fiber ?: f?.nutrients?.fiber ?: fiber
    val originCalories = f?.originCalories ?: originCalories
    val originCarbohydrates = f?.originCarbohydrates ?: originCarbohydrates
    val originProtein = f?.originProtein ?: originProtein
    val originFat = f?.originFat ?: originFat
    val originFiber = f?.originFiber ?: originFiber
    val nutrition = FoodNutrition.from(
        weight = weightG,
        originWeight = originWeightG,
        percent = pct,
        calories = calories,
        carbs = carbohydrates,
        protein = protein,
        fat = fat,
        fiber = fiber,
        originCalories = originCalories,
        originCarbs = originCarbohydrates,
        originProtein = originProtein,
        originFat = originFat,
        originFiber = originFiber,
    )
    return FoodRecognizeUiState(
        ready = true,
        recordId = id,
        foodName = f?.name?.ifBlank { "食物" } ?: "食物",
        nutrition = nutrition,
        baseKcal = toBase(f?.calories ?: this.calories, pct),
        baseCarbsG = toBase(f?.carbohydrates ?: f?.nutrients?.carbohydrates ?: this.carbohydrates, pct),
        baseProteinG = toBase(f?.protein ?: f?.nutrients?.protein ?: this.protein, pct),
        baseFatG = toBase(f?.fat ?: f?.nutrients?.fat ?: this.fat, pct),
        percent = pct.coerceIn(1, 100),
        recordTime = recordTime,
        mealType = FoodMealType.fromApi(f?.mealType ?: mealType, recordTime.get(Calendar.HOUR_OF_DAY)),
        note = f?.note ?: "",
        originalImageUrl = originalImageUrl?.takeIf { it.isNotBlank() } ?: f?.originalImageUrl.orEmpty(),
        imageUrl = image.orEmpty(),
    )
}

private fun toBase(value: Double?, percent: Int): Int {
    val rounded = value?.roundToInt() ?: 0
    // Scales the rounded value back to a full portion. For example, 120 at 60% gives 120 × 100 /
    // 60 = 200. A non-positive percent returns the rounded value unchanged.
    return if (percent <= 0) rounded else (rounded * 100f / percent).roundToInt()
}

private fun parseRecordTime(raw: String?, date: String): Calendar {
    val calendar = Calendar.getInstance()
    val parts = date.split('-')
    if (parts.size == 3) {
        // A three-part dash-separated date sets midnight of that day as the default. Calendar
        // months are zero-based, so 1 is subtracted.
        calendar.set(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt(), 0, 0, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }
    if (raw.isNullOrBlank()) return calendar
    val value = raw.trim()
    // 纯数字时间戳：不超过 10^10 视为秒，否则视为毫秒
    if (value.all { it.isDigit() } && value.length >= 10) {
        val timestamp = value.toLong()
        // A ten-digit value such as 1700000000 is at or below the threshold, so it is read as
        // seconds and multiplied by 1000.
        calendar.timeInMillis = if (timestamp > 10_000_000_000L) timestamp else timestamp * 1000L
        return calendar
    }
    // A leading year-month-day prefix overrides the page date. If any of its parts fails to parse,
    // the page date stays.
    if (raw.length >= 10 && raw[4] == '-') {
        val year = raw.substring(0, 4).toIntOrNull()
        val month = raw.substring(5, 7).toIntOrNull()
        val day = raw.substring(8, 10).toIntOrNull()
        if (year != null && month != null && day != null) calendar.set(year, month - 1, day)
    }
    // The time is the text after the last space, or the whole string if there is none. For
    // example, "12:05" gives 12 hours, 5 minutes and 0 seconds, and unparsable fields become 0.
    val time = raw.substringAfterLast(' ').ifBlank { raw }
    val segments = time.split(':')
    if (segments.size >= 2) {
        calendar.set(Calendar.HOUR_OF_DAY, segments[0].toIntOrNull() ?: 0)
        calendar.set(Calendar.MINUTE, segments[1].toIntOrNull() ?: 0)
        calendar.set(Calendar.SECOND, segments.getOrNull(2)?.toIntOrNull() ?: 0)
    }
    return calendar
}
