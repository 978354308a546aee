/*
 * Backs the screen for one diet record by holding a single FoodRecognizeUiState in a StateFlow.
 * That state is filled either directly from a library item or by fetching the day's records from
 * the server and picking one by id. Save-to-library, sticker download, edit and delete all act on
 * the current state, and the `saving` flag in it stops a second action from starting while one is
 * in flight. Each action sets the flag before launching its coroutine and clears it when done,
 * except a successful delete, which finishes the screen. Successful edits and deletes post a
 * DietChangedEvent on the event bus.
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
import com.thin.app.home.HomeRepository
import com.thin.app.kindspop.FoodResultEditResult
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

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
            nutritionBaseline = current.nutritionBaseline.copy(
                quantity = result.weightG,
                calories = result.calories,
                carb = result.carbohydrates,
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
