/*
 * Shows food categories and reports taps through onClick, highlighting the row whose code equals
 * selectedCode. Callers load rows with submit and move the highlight with select. Both store state
 * and rebind every row, and bind reads selectedCode when each row is drawn.
 */
package com.thin.app.camera

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.thin.app.R
import com.thin.app.databinding.ItemFoodCollectionCategoryBinding

internal class CategoryAdapter(
    private val onClick: (FoodCategory) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.Holder>() {

    private var items: List<FoodCategory> = emptyList()
    private var selectedCode: String? = null

    fun submit(next: List<FoodCategory>, selected: String?) {
        items = next
        selectedCode = selected
        notifyDataSetChanged()
    }

    /**
     * Rebinding every row is what clears the old highlight; the item list itself is left
     * unchanged.
     */
    fun select(code: String?) {
        selectedCode = code
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ItemFoodCollectionCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    inner class Holder(private val binding: ItemFoodCollectionCategoryBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: FoodCategory) {
            val selected = item.code == selectedCode
            binding.categoryName.text = item.name
            binding.categoryName.setTextColor(
                binding.root.context.getColor(if (selected) R.color.brand_primary else R.color.home_text_secondary)
            )
            // A resource id of 0 removes the background, so a recycled row that was once selected
            // loses its highlight.
            binding.categoryName.setBackgroundResource(if (selected) R.drawable.bg_food_collection_category_selected else 0)
            binding.root.setOnClickListener { onClick(item) }
        }
    }
}
