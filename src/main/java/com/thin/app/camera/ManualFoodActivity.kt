/*
 * Lets the user enter a food by hand, with a photo, name, unit, portion and optional nutrients,
 * and then either creates a custom food or records a meal entry, depending on the entry-mode
 * extra. The picked image is first copied into the cache. On submit the fields are validated, the
 * image is prepared through the repository, and one of two repository calls is sent with the same
 * fields and a request id. The request id survives failed attempts and is cleared by any input,
 * unit or image change, so resubmitting unchanged input reuses it. The submitting flag blocks
 * double submits and image changes until a failure resets it; on success the activity finishes.
 */
package com.thin.app.camera

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.webkit.MimeTypeMap
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.checkin.DietCheckInCoordinator
import com.thin.app.core.common.toast
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.media.mediaselect.getAvailablePath
import com.thin.app.core.media.mediaselect.mediaResultCallback
import com.thin.app.core.media.mediaselect.selectImages
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityManualFoodBinding
import com.thin.app.home.DietChangedEvent
import com.thin.app.kindspop.ShowPopUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.launch

class ManualFoodActivity : BaseActivity<ActivityManualFoodBinding>() {
    /**
     * Set only by onFoodImageSelected, and only to a non-empty file; submit refuses to continue
     * while it is null.
     */
    private var selectedImageFile: File? = null
    /**
     * Display name picked in the unit popup; empty means no unit was chosen, which submit rejects.
     */
    private var selectedUnit = ""
    // Reused across retries of the same input; cleared whenever the input changes.
    private var requestId: String? = null
    /**
     * True from a passed validation until resetSubmitting runs; while true, submit and image
     * selection are ignored.
     */
    private var submitting = false
    private val repository = FoodRepository()
    /**
     * Read from the intent on each access; the companion factory methods set this extra.
     */
    private val entryMode: ManualFoodEntryMode
        get() = ManualFoodEntryMode.from(intent.getStringExtra(EXTRA_ENTRY_MODE))

    override fun getStatusBarConfig(): StatusBarConfig = StatusBarConfig(
        isDarkText = true,
        isTransparent = true
    )

    override fun inflateBinding(inflater: LayoutInflater): ActivityManualFoodBinding {
        return ActivityManualFoodBinding.inflate(inflater)
    }

    /**
     * Watchers go on all six inputs, including the optional nutrient fields, so editing any of
     * them makes the next submit generate a fresh request id.
     */
    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()
        listOf(
            binding.nameInput,
            binding.portionInput,
            binding.caloriesInput,
            binding.carbsInput,
            binding.proteinInput,
            binding.fatInput
        ).forEach { input ->
            input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(s: Editable?) {
                    requestId = null
                }
            })
        }
    }

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { finish() }
        binding.imageButton.setDebouncedClickListener { selectFoodImage() }
        // The unit is part of the request payload, so choosing one also drops the request id.
        binding.unitRow.setDebouncedClickListener {
            ShowPopUtils.showManualFoodUnit(this, selectedUnit) { value ->
                selectedUnit = value
                requestId = null
                binding.unitValue.text = value
                binding.unitValue.setTextColor(getColor(R.color.brand_primary))
            }
        }
        binding.recordButton.setDebouncedClickListener { submit() }
    }

    override fun initData() = Unit

    override fun needTitleBar(): Boolean = false

    /**
     * Ignored while submitting, so the file being uploaded is not swapped mid-request.
     */
    private fun selectFoodImage() {
        if (submitting) return
        selectImages(
            isCrop = false,
            maxSelectNum = 1,
            permissionTipContent = getString(R.string.home_camera_upload_permission),
            onResult = mediaResultCallback { result ->
                val path = result?.firstOrNull().getAvailablePath()
                onFoodImageSelected(path)
            }
        )
    }

    /**
     * A blank path or a failed copy only shows a toast and keeps the previous image and request
     * id.
     */
    private fun onFoodImageSelected(path: String?) {
        if (path.isNullOrBlank()) {
            toast(getString(R.string.manual_food_image_read_failed))
            return
        }
        val cacheFile = copySelectedImageToCache(path)
            ?: run {
                toast(getString(R.string.manual_food_image_read_failed))
                return
            }
        selectedImageFile = cacheFile
        requestId = null
        binding.uploadPlaceholder.isGone = true
        binding.foodImage.isVisible = true
        Glide.with(binding.foodImage)
            .load(cacheFile)
            .centerCrop()
            .into(binding.foodImage)
    }

    /**
     * Resolves the path in three ways. An existing non-empty plain path is returned as is, without
     * copying. A file URI is turned into a File. A content URI is streamed into a temp file under
     * cacheDir/manual_food_images. Any other scheme returns null. For example, a content URI with
     * type image/png becomes manual_food_<random>.png.
     */
    private fun copySelectedImageToCache(path: String): File? {
        val directFile = File(path)
        if (directFile.isFile && directFile.length() > 0) return directFile
        val uri = path.toUri()
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path?.let(::File)?.takeIf { it.isFile && it.length() > 0 }
        }
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return null

        // Kept outside runCatching so a partly written temp file can be deleted when any step
        // fails.
        var target: File? = null
        return runCatching {
            val mimeType = contentResolver.getType(uri)
            val extension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(mimeType)
                ?.ifBlank { null }
                ?: "jpg"
            val imageDir = File(cacheDir, "manual_food_images").apply { mkdirs() }
            val tempFile = File.createTempFile("manual_food_", ".$extension", imageDir)
            target = tempFile
            contentResolver.openInputStream(uri).use { input ->
                val source = input ?: throw IllegalStateException("无法读取选中的图片")
                tempFile.outputStream().buffered().use { output ->
                    source.copyTo(output)
                }
            }
            // A zero-length copy throws here, so the getOrElse branch deletes the file and returns
            // null.
            require(tempFile.length() > 0) { "选中的图片为空" }
            tempFile
        }.getOrElse {
            target?.delete()
            null
        }
    }

    /**
     * Checks run in a fixed order: image first, then name, unit, portion above zero and calories
     * zero or more. A portion of "0" is rejected, while calories of "0" pass. Carbs, protein and
     * fat are optional and become null when empty or not numeric.
     */
    private fun submit() {
        if (submitting) return
        val name = binding.nameInput.text?.toString()?.trim().orEmpty()
        val portion = binding.portionInput.numberOrNull()
        val calories = binding.caloriesInput.numberOrNull()
        val imageFile = selectedImageFile
        if (imageFile == null) {
            toast(getString(R.string.manual_food_image_required))
            return
        }
        if (name.isBlank() || selectedUnit.isBlank() || portion == null || portion <= 0 || calories == null || calories < 0) {
            toast(getString(R.string.manual_food_invalid_required))
            return
        }
        // The button is locked before the coroutine starts, so a quick second tap is stopped by
        // the submitting check.
        submitting = true
        binding.recordButton.text = getString(R.string.manual_food_recording)
        binding.recordButton.isEnabled = false

        lifecycleScope.launch {
            showLoading()
            // If image preparation fails, the button is restored and the request is never sent;
            // requestId is left as it was.
            val prepared = when (val urlResult = repository.prepareManualFoodImages(this@ManualFoodActivity, imageFile)) {
                is NetworkResult.Success -> urlResult.data
                is NetworkResult.Failure -> {
                    hideLoading()
                    resetSubmitting()
                    toast(urlResult.message)
                    return@launch
                }
            }
            val unitCode = unitCode(selectedUnit)
            // Reuses the id from an earlier failed attempt when nothing changed since; otherwise a
            // new UUID is generated and stored.
            val currentRequestId = requestId ?: UUID.randomUUID().toString().also { requestId = it }
            // The preferred date is passed only in direct-record mode. The time is computed in
            // both modes but used only for DIRECT_RECORD.
            val recordTime = FoodRecognizeUiState()
                .withPreferredRecordDate(
                    if (entryMode == ManualFoodEntryMode.DIRECT_RECORD) intent.getStringExtra(EXTRA_DATE) else null
                )
                .recordTime
            val result = when (entryMode) {
                ManualFoodEntryMode.CUSTOM_FOOD -> repository.createCustomFood(
                    CustomFoodCreateRequest(
                        name = name,
                        image = prepared.imageUrl,
                        originalImageUrl = prepared.originalImageUrl,
                        unitCode = unitCode,
                        unitName = selectedUnit,
                        quantity = portion,
                        weightG = if (unitCode == "g") portion else null,
                        calories = calories,
                        carbohydrates = binding.carbsInput.numberOrNull(),
                        protein = binding.proteinInput.numberOrNull(),
                        fat = binding.fatInput.numberOrNull(),
                        requestId = currentRequestId
                    )
                )

                ManualFoodEntryMode.DIRECT_RECORD -> repository.saveManualFood(
                    ManualFoodSaveRequest(
                        date = recordTime.timeInMillis / 1000,
                        mealType = FoodMealType.fromApi(
                            intent.getStringExtra(EXTRA_MEAL_TYPE),
                            Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                        ).apiValue,
                        name = name,
                        image = prepared.imageUrl,
                        originalImageUrl = prepared.originalImageUrl,
                        unitCode = unitCode,
                        unitName = selectedUnit,
                        quantity = portion,
                        weightG = if (unitCode == "g") portion else null,
                        calories = calories,
                        carbohydrates = binding.carbsInput.numberOrNull(),
                        protein = binding.proteinInput.numberOrNull(),
                        fat = binding.fatInput.numberOrNull(),
                        requestId = currentRequestId
                    )
                )
            }
            // On success, direct record posts DietChangedEvent and notifies the check-in
            // coordinator, while custom food sets RESULT_OK for the caller. Both finish without
            // resetSubmitting, so the button stays disabled until the screen closes.
            when (result) {
                is NetworkResult.Success -> {
                    hideLoading()
                    if (entryMode == ManualFoodEntryMode.DIRECT_RECORD) {
                        EventBusExtend.postToBus(DietChangedEvent())
                        toast(getString(R.string.manual_food_record_success))
                        notifyDietSaved(recordTime)
                        finish()
                    } else {
                        setResult(RESULT_OK)
                        toast(getString(R.string.manual_food_create_success))
                        finish()
                    }
                }

                is NetworkResult.Failure -> {
                    hideLoading()
                    resetSubmitting()
                    toast(getString(R.string.manual_food_record_failed))
                }
            }
        }
    }

    /**
     * Locale.US keeps the yyyy-MM-dd digits ASCII whatever the device locale, so a record time in
     * the afternoon of 5 March 2024 gives 2024-03-05.
     */
    private fun notifyDietSaved(recordTime: Calendar) {
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(recordTime.time)
        DietCheckInCoordinator.onDietSaved(date)
    }

    /**
     * Only failure paths call this, returning the button to its enabled, original-label state.
     */
    private fun resetSubmitting() {
        submitting = false
        binding.recordButton.isEnabled = true
        binding.recordButton.text = getString(R.string.manual_food_record)
    }

    /**
     * Parses the trimmed text: " 12.5 " gives 12.5, while "" or "abc" gives null.
     */
    private fun EditText.numberOrNull(): Double? = text?.toString()?.trim()?.toDoubleOrNull()

    /**
     * Matches against the current locale's string resources and returns the API unit code; any
     * other name throws IllegalStateException through error.
     */
    private fun unitCode(unitName: String): String {
        return when (unitName) {
            getString(R.string.manual_food_unit_portion) -> "serving"
            getString(R.string.manual_food_unit_piece) -> "item"
            getString(R.string.manual_food_unit_gram) -> "g"
            getString(R.string.manual_food_unit_pack) -> "package"
            else -> error("不支持的分量单位")
        }
    }

    /**
     * The root's top padding and the button's bottom margin are captured once, and each inset
     * dispatch adds the system bars to those bases, so repeated dispatches never pile up. For
     * example, padding 16 plus a status bar of 24 always gives 40. requestApplyInsets triggers the
     * first pass.
     */
    private fun applyWindowInsets() {
        val rootTop = binding.root.paddingTop
        val recordBottomMargin = (binding.recordButton.layoutParams as ConstraintLayout.LayoutParams).bottomMargin
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(top = rootTop + systemBars.top)
            binding.recordButton.updateLayoutParams<ConstraintLayout.LayoutParams> {
                bottomMargin = recordBottomMargin + systemBars.bottom
            }
            insets
        }
        ViewCompat.requestApplyInsets(binding.root)
    }

    companion object {
        private const val EXTRA_DATE = "extra_date"

        /**
         * A blank date is left out, so the record time falls back to the default from
         * FoodRecognizeUiState. This intent always selects DIRECT_RECORD mode.
         */
        fun intentForRecord(context: Context, date: String?, mealType: FoodMealType): Intent {
            return Intent(context, ManualFoodActivity::class.java).apply {
                if (!date.isNullOrBlank()) {
                    putExtra(EXTRA_DATE, date)
                }
                putExtra(EXTRA_MEAL_TYPE, mealType.apiValue)
                putExtra(EXTRA_ENTRY_MODE, ManualFoodEntryMode.DIRECT_RECORD.name)
            }
        }

        /**
         * Carries no date or meal type; the caller gets RESULT_OK only after a successful create.
         */
        fun intentForCustomFood(context: Context): Intent {
            return Intent(context, ManualFoodActivity::class.java).apply {
                putExtra(EXTRA_ENTRY_MODE, ManualFoodEntryMode.CUSTOM_FOOD.name)
            }
        }

        private const val EXTRA_MEAL_TYPE = "extra_meal_type"
        private const val EXTRA_ENTRY_MODE = "extra_entry_mode"
    }
}
