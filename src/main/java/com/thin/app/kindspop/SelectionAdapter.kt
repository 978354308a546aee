/*
 * Shows each selected food as a row with its name, a summary of portion, grams and calories, and a
 * rounded thumbnail, and reports row taps as edits and delete-button taps as removals. Each row
 * binds from FoodCollectionSelection, using the item's UI state for the calorie baseline and
 * image. The adapter only reports taps through onEdit and onRemove and never changes items itself.
 */
package com.thin.app.kindspop

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.thin.app.R
import com.thin.app.camera.FoodCollectionSelection
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.databinding.ItemFoodCollectionSelectedBinding
import java.text.DecimalFormat
import kotlin.math.roundToInt

/**
 * items is read by position on every bind, so its order and size decide what the list shows.
 */
internal class SelectionAdapter(
    private val items: List<FoodCollectionSelection>,
    private val onEdit: (FoodCollectionSelection) -> Unit,
    private val onRemove: (FoodCollectionSelection) -> Unit
) : RecyclerView.Adapter<SelectionAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ItemFoodCollectionSelectedBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return Holder(binding)
    }

    /**
     * Every call to bind sets all the row's fields and listeners again, so a recycled holder keeps
     * nothing from the selection it showed before.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])
    override fun getItemCount(): Int = items.size

    inner class Holder(private val binding: ItemFoodCollectionSelectedBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(selection: FoodCollectionSelection) {
            val context = binding.root.context
            val uiState = selection.item.toUiState()
            val nutritionBaseline = uiState.nutritionBaseline
            // Scale the baseline calories to the selected weight; without a baseline weight the calories stay as given
            val baselineWeight = nutritionBaseline.originWeightG.takeIf { it > 0.0 } ?: selection.grams
            // Calories scale linearly and are then rounded: a 200 kcal baseline for 100 g with 150
            // g selected gives 200 * 150 / 100 = 300. With no baseline weight, grams divide by
            // itself and 200 stays 200.
            val calories = (nutritionBaseline.calories * selection.grams / baselineWeight).roundToInt()
            binding.foodName.text = uiState.foodName
            // The "0.#" pattern keeps at most one decimal and drops a trailing zero, so 150.0 g
            // shows as "150" and 12.5 g as "12.5".
            binding.foodWeight.text = context.getString(
                R.string.food_catalog_summary,
                selection.item.portionLabelFor(selection.grams),
                DecimalFormat("0.#").format(selection.grams),
                calories
            )
            // A blank imageUrl falls back to originalImageUrl. The corner radius is 10 dp turned
            // into pixels by screen density, so a density of 3 gives 30 px.
            Glide.with(binding.foodImage)
                .load(uiState.imageUrl.ifBlank { uiState.originalImageUrl })
                .transform(
                    CenterCrop(),
                    RoundedCorners((binding.foodImage.resources.displayMetrics.density * 10f).roundToInt())
                )
                .into(binding.foodImage)
            // Clicks are debounced, so a fast double tap should not fire onEdit or onRemove twice
            // for the same row.
            binding.root.setDebouncedClickListener { onEdit(selection) }
            binding.deleteButton.setDebouncedClickListener { onRemove(selection) }
        }
    }
}
