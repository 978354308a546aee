/*
 * Lets the user browse a food catalog, pick several foods with amounts, and add them to one meal of
 * a diet record. Categories load first, then requestFoods fetches foods for the chosen category, or
 * for a search keyword, which overrides the category; a request counter drops results that arrive
 * late. Selections live in one ordered map shared by the list adapter, the selected-items popup and
 * the save path. Any change to a selection or to the meal clears the cached add-to-diet request, so
 * the next save rebuilds it. Foods in the custom category can also be deleted, and a successful
 * manual-food screen returns the user to that category. Builds and updates a user's amount choice
 * for a library item and turns it into an add-to-diet request. The quantity is counted in the
 * item's portion unit when it has a unit code and a positive unitGrams, and in grams otherwise.
 */
package com.thin.app.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.thin.app.R
import com.thin.app.checkin.DietCheckInCoordinator
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.SwipeMenuLayout
import com.thin.app.databinding.ActivityFoodCollectionBinding
import com.thin.app.home.DietChangedEvent
import com.thin.app.kindspop.ShowPopUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun FoodCollectionSelection.withAmount(grams: Double, usePortion: Boolean): FoodCollectionSelection {
    // For example, 300 g with unitGrams 150 gives quantity 2 in the item's unit.
    val canUsePortion = usePortion && item.portionUnitCode.isNotBlank() && item.unitGrams > 0.0
    return copy(
        grams = grams,
        quantity = if (canUsePortion) grams / item.unitGrams else grams,
        unitCode = if (canUsePortion) item.portionUnitCode else "g"
    )
}

internal fun FoodCollectionSelection.toAddToDietItem(images: ManualFoodImageUrls): FoodCatalogAddToDietItem {
    return FoodCatalogAddToDietItem(
        foodId = item.id.toString(),
        quantity = quantity,
        unitCode = unitCode,
        image = images.imageUrl,
        originalImageUrl = images.originalImageUrl
    )
}

internal fun FoodLibraryItem.defaultSelection(): FoodCollectionSelection {
    val grams = defaultWeight()
    val canUsePortion = portionUnitCode.isNotBlank() && unitGrams > 0.0
    return FoodCollectionSelection(
        item = this,
        grams = grams,
        quantity = if (canUsePortion) grams / unitGrams else grams,
        unitCode = if (canUsePortion) portionUnitCode else "g"
    )
}

/**
 * An id of 0 falls back to the data class hashCode.
 */
internal fun FoodLibraryItem.stableKey(): Int = id.takeIf { it != 0 } ?: hashCode()

internal fun FoodLibraryItem.defaultWeight(): Double {
    return food.weightG?.takeIf { it > 0.0 }
        ?: food.originWeightG?.takeIf { it > 0.0 }
        ?: 100.0
}

class FoodCollectionActivity : BaseActivity<ActivityFoodCollectionBinding>() {
    private val repository = FoodRepository()
    private val allFoods = mutableListOf<FoodLibraryItem>()
    /**
     * Keyed by stableKey(); the linked map keeps tap order, so the popup list and the submitted
     * items follow the order in which foods were picked. The keys are passed to the adapter to
     * mark checked rows.
     */
    private val selections = linkedMapOf<Int, FoodCollectionSelection>()
    private val categoryAdapter = CategoryAdapter(::selectCategory)
    private val foodAdapter = FoodAdapter(::selectFood, ::editOrSelectFood, ::confirmDeleteCustomFood)
    /**
     * Ids whose delete call is still running, so a second confirm for the same food does nothing.
     */
    private val deletingCustomFoods = mutableSetOf<Int>()
    private var selectedCategoryCode: String? = null
    /**
     * The default meal is worked out from the hour when the activity is created.
     */
    private var mealType = FoodMealType.fromHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
    private var foodLoadJob: Job? = null
    /**
     * Incremented by every requestFoods call; each load coroutine keeps its own copy and ignores
     * its result unless it still matches.
     */
    private var foodRequestId = 0
    /**
     * True only while the list holds custom foods; it turns on edit and delete in the adapter and
     * gates confirmDeleteCustomFood.
     */
    private var showingCustomFoods = false
    /**
     * Built once per save attempt and reused on retry, so the same clientSubmissionId is sent
     * again; every change that would alter its contents sets it to null.
     */
    private var pendingAddToDietRequest: FoodCatalogAddToDietRequest? = null

    override fun inflateBinding(inflater: LayoutInflater): ActivityFoodCollectionBinding {
        return ActivityFoodCollectionBinding.inflate(inflater)
    }

    override fun getStatusBarConfig(): StatusBarConfig {
        return StatusBarConfig(lightStatusBar = true, translucentBackground = true)
    }

    override fun needTitleBar(): Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()
        binding.categoryList.layoutManager = LinearLayoutManager(this)
        binding.categoryList.adapter = categoryAdapter
        binding.foodList.layoutManager = LinearLayoutManager(this)
        binding.foodList.adapter = foodAdapter
        renderMeal()
        renderSelections()
    }

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener {
            finish()
        }
        binding.mealButton.setDebouncedClickListener {
            // The meal is part of the cached request, so changing it discards that request.
            ShowPopUtils.showFoodCollectionMeal(this, mealType) { selected ->
                mealType = selected
                pendingAddToDietRequest = null
                renderMeal()
            }
        }
        binding.customButton.setDebouncedClickListener {
            openManualFood()
        }
        binding.emptyAddButton.setDebouncedClickListener {
            openManualFood()
        }
        binding.selectedButton.setDebouncedClickListener {
            if (selections.isNotEmpty()) {
                // The popup gets a snapshot list, and its edit, remove and add actions route back
                // through this activity's methods.
                ShowPopUtils.showFoodCollectionSelected(
                    context = this,
                    selections = selections.values.toList(),
                    onEdit = ::editWeight,
                    onRemove = ::removeSelection,
                    onAdd = ::saveSelections
                )
            }
        }
        binding.addButton.setDebouncedClickListener {
            saveSelections()
        }
        binding.emptyState.setDebouncedClickListener {
            // The retry tap reloads categories when none have loaded, otherwise just the foods.
            if (categoryAdapter.itemCount == 0) {
                loadCategories()
            } else {
                requestFoods()
            }
        }
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            // Every keystroke starts a debounced load; because requestFoods cancels the previous
            // job, only the text left after a 300 ms pause reaches the network.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requestFoods(debounce = true)
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
        binding.searchButton.setDebouncedClickListener {
            requestFoods()
        }
    }

    override fun initData() {
        loadCategories()
    }

    private fun loadCategories() {
        binding.progress.visibility = View.VISIBLE
        binding.emptyState.visibility = View.GONE
        lifecycleScope.launch {
            when (val result = repository.foodCatalogCategories()) {
                is NetworkResult.Success -> {
                    val categories = result.data.map { FoodCategory(code = it.type, name = it.name) }
                    // The previous category is kept if it still exists after a reload, otherwise
                    // the first one is used; it is null when the list is empty.
                    selectedCategoryCode = selectedCategoryCode
                        ?.takeIf { code -> categories.any { it.code == code } }
                        ?: categories.firstOrNull()?.code
                    categoryAdapter.submit(categories, selectedCategoryCode)
                    binding.categoryList.visibility = if (categories.isNotEmpty()) View.VISIBLE else View.GONE
                    // An empty category list is shown as a load failure so that the retry state
                    // appears.
                    if (categories.isEmpty()) {
                        showLoadFailure()
                    } else {
                        requestFoods()
                    }
                }
                is NetworkResult.Failure -> showLoadFailure()
            }
            binding.progress.visibility = View.GONE
        }
    }

    private fun showLoadFailure() {
        // Only the food list is cleared; selections survive, so picked foods stay chosen after a
        // failure.
        allFoods.clear()
        foodAdapter.submit(emptyList(), selections.keys)
        binding.emptyText.setText(R.string.food_collection_load_failed)
        binding.emptyState.visibility = View.VISIBLE
    }

    private fun selectCategory(category: FoodCategory) {
        // Tapping the current category does nothing.
        if (selectedCategoryCode == category.code) return
        selectedCategoryCode = category.code
        categoryAdapter.select(category.code)
        // The text is cleared because a non-blank keyword would override the category; the
        // debounced load fired by clearing is cancelled by the immediate request that follows.
        binding.searchInput.text?.clear()
        requestFoods()
    }

    private fun requestFoods(debounce: Boolean = false) {
        val keyword = binding.searchInput.text?.toString()?.trim().orEmpty()
        // With a keyword, foodType is null and the search covers all categories. For example,
        // category "custom" with keyword "egg" gives foodType null and customRequest false.
        val foodType = selectedCategoryCode?.takeIf { keyword.isBlank() }
        val customRequest = foodType == CUSTOM_CATEGORY_CODE
        // Custom mode is turned off before loading, so edit and delete are not offered on old
        // custom rows while the new list loads.
        if (showingCustomFoods && !customRequest) {
            showingCustomFoods = false
            foodAdapter.submit(allFoods, selections.keys, allowDelete = false)
        }
        val requestId = ++foodRequestId
        // Cancelling stops a job still waiting in delay, but a response may still arrive, which is
        // why the id check below remains.
        foodLoadJob?.cancel()
        foodLoadJob = lifecycleScope.launch {
            if (debounce) delay(300)
            binding.progress.visibility = View.VISIBLE
            binding.emptyState.visibility = View.GONE
            when (val result = repository.foodCatalogFoods(foodType, keyword.ifBlank { null })) {
                is NetworkResult.Success -> {
                    // A newer request has started; drop this result.
                    if (requestId != foodRequestId) return@launch
                    showingCustomFoods = customRequest
                    allFoods.clear()
                    allFoods.addAll(result.data)
                    binding.progress.visibility = View.GONE
                    renderFoods()
                }
                is NetworkResult.Failure -> {
                    if (requestId == foodRequestId) {
                        showLoadFailure()
                    }
                }
            }
            // Only the latest request hides the spinner, so an older one finishing cannot hide the
            // spinner of a newer load.
            if (requestId == foodRequestId) {
                binding.progress.visibility = View.GONE
            }
        }
    }

    private fun renderFoods() {
        val keyword = binding.searchInput.text?.toString()?.trim().orEmpty()
        foodAdapter.submit(allFoods, selections.keys, allowDelete = showingCustomFoods)
        binding.emptyText.setText(
            when {
                keyword.isNotBlank() -> R.string.food_catalog_empty_search
                selectedCategoryCode == CUSTOM_CATEGORY_CODE -> R.string.manual_food_custom_empty
                else -> R.string.food_catalog_empty_category
            }
        )
        // The empty state stays hidden while loading, even if the list is empty.
        binding.emptyState.visibility = if (binding.progress.visibility == View.VISIBLE || allFoods.isNotEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The inline add button appears only for an empty custom category with no search text.
        binding.emptyAddButton.visibility = if (allFoods.isNotEmpty() || keyword.isNotBlank() || selectedCategoryCode != CUSTOM_CATEGORY_CODE) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun confirmDeleteCustomFood(item: FoodLibraryItem) {
        // Deletion is allowed only in custom mode, for a positive id that is not already being
        // deleted and is still in the list.
        if (!showingCustomFoods || item.id <= 0 || deletingCustomFoods.contains(item.id)) return
        if (allFoods.none { it.id == item.id }) {
            return
        }
        // The open swipe menu is closed before the dialog appears.
        SwipeMenuLayout.closeOpenMenu()
        val foodName = item.food.name.orEmpty()
        ShowPopUtils.showCommonConfirm(
            context = this,
            title = getString(R.string.food_catalog_delete_custom_title),
            content = getString(R.string.food_catalog_delete_custom_message, foodName),
            confirmText = getString(R.string.food_library_delete_confirm),
            onConfirm = {
                deleteCustomFood(item.id)
            }
        )
    }

    private fun deleteCustomFood(foodId: Int) {
        // add returns false when the id is already present, which blocks duplicate deletes.
        if (!deletingCustomFoods.add(foodId)) {
            return
        }
        lifecycleScope.launch {
            val result = try {
                repository.deleteCustomFood(foodId)
            } finally {
                // The finally block releases the id even if the call throws or the coroutine is
                // cancelled, so the food can be deleted again later.
                deletingCustomFoods.remove(foodId)
            }
            when (result) {
                is NetworkResult.Success -> {
                    // The row is removed locally for instant feedback, and the refetch below then
                    // syncs with the server.
                    allFoods.removeAll { it.id == foodId }
                    if (selections.remove(foodId) != null) {
                        // The cached request may contain the removed food, so it is dropped.
                        pendingAddToDietRequest = null
                        renderSelections()
                    }
                    renderFoods()
                    toast(this@FoodCollectionActivity, getString(R.string.food_catalog_delete_custom_success))
                    requestFoods()
                }

                is NetworkResult.Failure -> {
                    toast(
                        this@FoodCollectionActivity,
                        result.message?.takeIf { it.isNotBlank() } ?: getString(R.string.food_library_delete_failed)
                    )
                }
            }
        }
    }

    private fun selectFood(item: FoodLibraryItem) {
        pendingAddToDietRequest = null
        val id = item.stableKey()
        if (selections.containsKey(id)) {
            selections.remove(id)
        } else {
            // A newly picked food starts with the amount from defaultSelection(); a second tap on
            // the row unselects it.
            selections[id] = item.defaultSelection()
        }
        renderSelections()
    }

    private fun editOrSelectFood(item: FoodLibraryItem) {
        // A tap on an unselected row selects it; a tap on a selected row opens the amount editor.
        val selected = selections[item.stableKey()]
        if (selected == null) {
            selectFood(item)
        } else {
            editWeight(selected)
        }
    }

    private fun editWeight(selected: FoodCollectionSelection) {
        ShowPopUtils.showFoodCatalogEdit(
            context = this,
            selection = selected,
            onConfirm = { amount, byUnit ->
                pendingAddToDietRequest = null
                val id = selected.item.stableKey()
                val current = selections[id] ?: selected
                selections[id] = current.withAmount(amount, byUnit)
                renderSelections()
            },
            onFavoriteChange = { favorite, complete ->
                changeFavorite(selected.item, favorite, complete)
            }
        )
    }

    private fun changeFavorite(item: FoodLibraryItem, favorite: Boolean, complete: (Boolean) -> Unit) {
        lifecycleScope.launch {
            showLoading()
            val result = if (favorite) {
                val ui = item.toUiState()
                // Favoriting needs its images prepared first; if preparation fails, that Failure
                // becomes the result.
                when (val images = repository.prepareCatalogFoodImages(this@FoodCollectionActivity, ui.imageUrl.ifBlank { ui.originalImageUrl })) {
                    is NetworkResult.Success -> repository.saveCatalogFoodToLibrary(item, images.data)
                    is NetworkResult.Failure -> images
                }
            } else {
                // Unfavoriting needs a positive favoriteId; otherwise a local failure is reported
                // without a network call.
                if (item.favoriteId > 0) {
                    repository.deleteFromFoodLibrary(item.favoriteId)
                } else {
                    NetworkResult.Failure(getString(R.string.food_library_delete_failed))
                }
            }
            hideLoading()
            if (result is NetworkResult.Success) {
                applyFavoriteState(item, favorite)
                toast(this@FoodCollectionActivity, getString(if (favorite) R.string.food_detail_save_library_done else R.string.food_library_delete_success))
                // The popup is told the outcome through complete, and the list is then refetched
                // to pick up server state.
                complete(true)
                requestFoods()
            } else if (result is NetworkResult.Failure) {
                toast(
                    this@FoodCollectionActivity,
                    result.message?.takeIf { it.isNotBlank() }
                        ?: getString(if (favorite) R.string.food_detail_save_library_failed else R.string.food_library_delete_failed)
                )
                complete(false)
            }
        }
    }

    private fun applyFavoriteState(item: FoodLibraryItem, favorite: Boolean) {
        // Item data inside the cached request changes, so it is discarded.
        pendingAddToDietRequest = null
        val key = item.stableKey()
        // The list copy and the selection copy are both updated so the row and the popup agree.
        val index = allFoods.indexOfFirst { it.stableKey() == key }
        if (index >= 0) {
            allFoods[index] = allFoods[index].copy(isFavorite = favorite)
        }
        selections[key]?.let { selected ->
            selections[key] = selected.copy(item = selected.item.copy(isFavorite = favorite))
        }
        renderSelections()
    }

    private fun removeSelection(selected: FoodCollectionSelection) {
        pendingAddToDietRequest = null
        selections.remove(selected.item.stableKey())
        renderSelections()
    }

    private fun renderSelections() {
        val selected = selections.values.toList()
        // The food list is resubmitted so the check marks follow the new key set.
        foodAdapter.submit(allFoods, selections.keys, allowDelete = showingCustomFoods)
        binding.selectedText.text = if (selected.isEmpty()) {
            getString(R.string.food_collection_selected)
        } else {
            getString(R.string.food_collection_selected_count, selected.size)
        }
        binding.addButton.isEnabled = selected.isNotEmpty()
        // With nothing selected, the add button is disabled and dimmed to 45% opacity.
        binding.addButton.alpha = if (selected.isNotEmpty()) 1f else 0.45f
    }

    private fun saveSelections() {
        // With nothing selected, only a prompt is shown and no coroutine starts.
        if (selections.isEmpty()) {
            toast(this, getString(R.string.food_collection_select_first))
            return
        }
        val selected = selections.values.toList()
        lifecycleScope.launch {
            showLoading()
            // Reuse the last prepared request until the selection or meal changes.
            val request = pendingAddToDietRequest ?: run {
                val items = mutableListOf<FoodCatalogAddToDietItem>()
                // Images are prepared one item at a time; the first failure aborts the save and no
                // request is cached.
                for (selection in selected) {
                    val ui = selection.item.toUiState()
                    val images = repository.prepareCatalogFoodImages(
                        context = this@FoodCollectionActivity,
                        imageUrl = ui.imageUrl.ifBlank { ui.originalImageUrl }
                    )
                    when (images) {
                        is NetworkResult.Success -> items.add(selection.toAddToDietItem(images.data))
                        is NetworkResult.Failure -> {
                            hideLoading()
                            toast(
                                this@FoodCollectionActivity,
                                images.message?.takeIf { it.isNotBlank() } ?: getString(R.string.food_collection_save_failed)
                            )
                            return@launch
                        }
                    }
                }
                FoodCatalogAddToDietRequest(
                    requestId = UUID.randomUUID().toString(),
                    date = recordTimestampSeconds(intent.getStringExtra(EXTRA_DATE)),
                    mealType = mealType.apiValue,
                    items = items
                ).also { pendingAddToDietRequest = it }
            }
            val result = repository.addFoodCatalogToDiet(request)
            hideLoading()
            when (result) {
                is NetworkResult.Success -> {
                    // request.date is in seconds, so it is multiplied by 1000 before formatting as
                    // yyyy-MM-dd in the device's default time zone.
                    val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(request.date * 1000L))
                    // The check-in logic and event-bus listeners are notified before the screen
                    // closes.
                    DietCheckInCoordinator.onDietSaved(date)
                    EventBusExtend.postToBus(DietChangedEvent())
                    toast(this@FoodCollectionActivity, getString(R.string.food_collection_save_success))
                    finish()
                }

                is NetworkResult.Failure -> toast(
                    this@FoodCollectionActivity,
                    result.message?.takeIf { it.isNotBlank() } ?: getString(R.string.food_collection_save_failed)
                )
            }
        }
    }

    private fun openManualFood() {
        customFoodLauncher.launch(ManualFoodActivity.intentForCustomFood(this))
    }

    /**
     * This is registered as a property initializer, which runs during construction, before the
     * activity starts. On success it switches to the custom category and reloads so the new food
     * shows.
     */
    private val customFoodLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        selectedCategoryCode = CUSTOM_CATEGORY_CODE
        categoryAdapter.select(CUSTOM_CATEGORY_CODE)
        binding.searchInput.text?.clear()
        requestFoods()
    }

    private fun renderMeal() {
        binding.mealButton.setText(mealType.labelRes)
    }

    private fun applyWindowInsets() {
        // The base paddings are captured once, so each inset dispatch adds to the original values
        // instead of piling up.
        val topInset = binding.root.paddingTop
        val bottomInset = binding.bottomBar.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(view.paddingLeft, topInset + systemBars.top, view.paddingRight, view.paddingBottom)
            binding.bottomBar.setPadding(
                binding.bottomBar.paddingLeft,
                binding.bottomBar.paddingTop,
                binding.bottomBar.paddingRight,
                bottomInset + systemBars.bottom
            )
            insets
        }
    }

    companion object {
        private const val EXTRA_DATE = "extra_date"

        fun intent(context: Context, date: String?): Intent {
            return Intent(context, FoodCollectionActivity::class.java).apply {
                // A null or blank date adds no extra.
                if (!date.isNullOrBlank()) {
                    putExtra(EXTRA_DATE, date)
                }
            }
        }

        /**
         * Compared with server category codes to detect the user's own foods.
         */
        private const val CUSTOM_CATEGORY_CODE = "custom"
    }
}
