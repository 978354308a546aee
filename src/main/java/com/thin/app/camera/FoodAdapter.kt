/*
 * Shows food library items as cards with a name, portion summary, image, add button and optional
 * swipe-to-delete, and forwards taps to onAdd, onOpen and onDelete. submit replaces the items, the
 * selected keys and the delete flag together, then rebinds every row so that bind sees all three.
 */
package com.thin.app.camera

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.thin.app.R
import com.thin.app.databinding.ItemFoodCollectionBinding
import java.text.DecimalFormat
import kotlin.math.roundToInt

internal class FoodAdapter(
    private val onAdd: (FoodLibraryItem) -> Unit,
    private val onOpen: (FoodLibraryItem) -> Unit,
    private val onDelete: (FoodLibraryItem) -> Unit
) : RecyclerView.Adapter<FoodAdapter.Holder>() {

    private var currentItems: List<FoodLibraryItem> = emptyList()
    private var selectedKeys: Set<Int> = emptySet()
    private var allowDelete = false

    fun submit(next: List<FoodLibraryItem>, selected: Set<Int>, allowDelete: Boolean = false) {
        // Copies are kept, so later changes to the caller's collections don't show up before the
        // next submit.
        currentItems = next.toList()
        selectedKeys = selected.toSet()
        this.allowDelete = allowDelete
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ItemFoodCollectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(currentItems[position])
    }

    override fun getItemCount() = currentItems.size

    inner class Holder(private val binding: ItemFoodCollectionBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: FoodLibraryItem) {
            val context = binding.root.context
            val row = item.toUiState()
            binding.foodName.text = row.foodName
            val weight = item.defaultWeight()
            binding.foodSummary.text = context.getString(
                R.string.food_catalog_summary,
                item.portionLabelFor(weight),
                DecimalFormat("0.#").format(weight),
                row.displayKcal
            )
            // Converts 10 dp to pixels for the rounded corners; at density 3.0 this gives 30 px.
            val cornerRadius = (10f * binding.foodImage.resources.displayMetrics.density).roundToInt()
            Glide.with(binding.foodImage)
                .load(row.imageUrl.ifBlank { row.originalImageUrl })
                .transform(CenterCrop(), RoundedCorners(cornerRadius))
                .into(binding.foodImage)

            // An item whose stable key is already selected gets a dimmed add button, but the
            // button can still be clicked.
            binding.addButton.alpha = if (selectedKeys.contains(item.stableKey())) 0.45f else 1f
            binding.addButton.setOnClickListener { onAdd(item) }
            binding.foodCard.setOnClickListener { onOpen(item) }
            val showDelete = allowDelete && item.id > 0
            // Closes the row before swipe is set, so a recycled view that was left swiped open
            // starts closed for the new item.
            binding.root.close(false)
            binding.root.setSwipeEnabled(showDelete)
            binding.deleteButton.visibility = if (showDelete) View.VISIBLE else View.GONE
            binding.deleteButton.setOnClickListener { onDelete(item) }
        }
    }
}
