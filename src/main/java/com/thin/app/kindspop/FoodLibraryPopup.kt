/*
 * Shows a four-column grid of food library entries fetched from FoodRepository. Tapping an entry
 * records it and dismisses the popup, and the entry is handed to onFoodClick only after the base
 * dismissal has run. A long press asks for confirmation, then deletes through the repository: the
 * cell is dimmed while the request is pending and removed on success. Coroutines run on the main
 * dispatcher in a scope cancelled on dismiss, so the list, the deleting-id set and the flags are
 * only touched on the main thread. onCreate must run before loadFoods or deleteFood, because both
 * use its lateinit views.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.camera.FoodLibraryItem
import com.thin.app.camera.FoodRepository
import com.thin.app.core.common.toast
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.network.NetworkResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Food library grid. Tapping an item selects it and closes the popup;
 * a long press offers to delete it.
 */
class FoodLibraryPopup(
    context: Context,
    private val onFoodClick: (FoodLibraryItem) -> Unit
) : FoodResultBottomPopup(context) {

    /**
     * SupervisorJob stops one failed load or delete from cancelling the others, and Main.immediate
     * runs launched code at once when already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val repository = FoodRepository()
    /**
     * Backs the adapter, so every change to it is followed by the matching notify call.
     */
    private val foods = mutableListOf<FoodLibraryItem>()
    /**
     * Holds the ids with a delete in flight; their cells are dimmed and disabled, their taps
     * ignored, and a second delete for the same id is refused.
     */
    private val deletingFoodIds = mutableSetOf<Int>()
    /**
     * Guards against overlapping loads, while failed lets a tap on the status text retry.
     */
    private var loading = false
    private var failed = false
    /**
     * Set by the first tap and then blocks further taps and long presses; onDismiss reads and
     * clears it.
     */
    private var selected: FoodLibraryItem? = null
    private lateinit var grid: RecyclerView
    private lateinit var status: TextView
    private lateinit var progress: ProgressBar
    private lateinit var emptyIcon: ImageView

    override fun getImplLayoutId(): Int = R.layout.popup_food_library

    override fun onCreate() {
        super.onCreate()
        grid = findViewById(R.id.foodLibraryGrid)
        status = findViewById(R.id.foodLibraryStatus)
        progress = findViewById(R.id.foodLibraryProgress)
        emptyIcon = findViewById(R.id.foodLibraryEmptyIcon)
        findViewById<View>(R.id.closeButton).setDebouncedClickListener { dismiss() }

        grid.layoutManager = GridLayoutManager(context, 4)
        grid.adapter = object : RecyclerView.Adapter<FoodHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_food_library, parent, false)
                return FoodHolder(view)
            }

            override fun getItemCount(): Int = foods.size

            override fun onBindViewHolder(holder: FoodHolder, position: Int) {
                val item = foods[position]
                holder.name.text = item.food.name.orEmpty()
                // Dimming is worked out again on every bind, so calling notifyItemChanged after
                // the set changes is enough to refresh the cell.
                val deleting = deletingFoodIds.contains(item.id)
                holder.itemView.alpha = if (deleting) 0.5f else 1f
                holder.itemView.isEnabled = !deleting
                Glide.with(holder.image)
                    .load(item.food.image)
                    .placeholder(R.drawable.ic_home_default_food)
                    .error(R.drawable.ic_home_default_food)
                    .fitCenter()
                    .into(holder.image)
                // Listeners are set again on each bind, so they capture the item now at this
                // position.
                holder.itemView.setDebouncedClickListener {
                    if (selected == null && !deletingFoodIds.contains(item.id)) {
                        selected = item
                        dismiss()
                    }
                }
                // Returning true marks the long press as handled even when it is ignored.
                holder.itemView.setOnLongClickListener {
                    if (selected == null && !deletingFoodIds.contains(item.id)) {
                        confirmDelete(item)
                    }
                    true
                }
            }

            // Clears the pending Glide load so a reused holder cannot show a late image from its
            // previous item.
            override fun onViewRecycled(holder: FoodHolder) {
                Glide.with(holder.image).clear(holder.image)
            }
        }

        // A tap retries only after a failed load; a tap on the empty message does nothing.
        status.setDebouncedClickListener { if (failed) loadFoods() }
        loadFoods()
    }

    private fun confirmDelete(item: FoodLibraryItem) {
        val title = context.getString(R.string.food_library_delete_title)
        // A null or blank name is shown with the unnamed text in the dialog.
        val name = item.food.name.orEmpty().ifBlank {
            context.getString(R.string.food_library_unnamed)
        }
        val content = context.getString(R.string.food_library_delete_content, name)
        ShowPopUtils.showCommonConfirm(
            context,
            title,
            content,
            context.getString(R.string.food_library_delete_confirm),
            onConfirm = { deleteFood(item) }
        )
    }

    private fun deleteFood(item: FoodLibraryItem) {
        // add returns false when the id is already present, so confirming twice sends only one
        // request.
        if (!deletingFoodIds.add(item.id)) return
        // Rebinds the cell to show it dimmed; an index of -1 means the item is no longer listed,
        // and the rebind is skipped.
        foods.indexOfFirst { it.id == item.id }
            .takeIf { it >= 0 }
            ?.let { grid.adapter?.notifyItemChanged(it) }
        scope.launch {
            when (val result = repository.deleteFromFoodLibrary(item.id)) {
                is NetworkResult.Success -> {
                    deletingFoodIds.remove(item.id)
                    // The index is looked up again after the request because a reload may have
                    // replaced the list meanwhile.
                    val index = foods.indexOfFirst { it.id == item.id }
                    if (index >= 0) {
                        foods.removeAt(index)
                        grid.adapter?.notifyItemRemoved(index)
                    }
                    val empty = foods.isEmpty()
                    // The text is reset because the status view may still hold a load-failure
                    // message.
                    status.setText(R.string.food_library_empty)
                    status.visibility = if (empty) View.VISIBLE else View.GONE
                    emptyIcon.visibility = if (empty) View.VISIBLE else View.GONE
                    context.toast(context.getString(R.string.food_library_delete_success))
                }
                is NetworkResult.Failure -> {
                    // Clears the flag and rebinds the cell to restore full opacity and input.
                    deletingFoodIds.remove(item.id)
                    foods.indexOfFirst { it.id == item.id }
                        .takeIf { it >= 0 }
                        ?.let { grid.adapter?.notifyItemChanged(it) }
                    // Uses the server message, or the default text when it is null or blank.
                    val message = result.message.orEmpty().ifBlank {
                        context.getString(R.string.food_library_delete_failed)
                    }
                    context.toast(message)
                }
            }
        }
    }

    private fun loadFoods() {
        if (loading) return
        loading = true
        failed = false
        progress.visibility = View.VISIBLE
        status.visibility = View.GONE
        emptyIcon.visibility = View.GONE
        scope.launch {
            when (val result = repository.foodLibrary()) {
                is NetworkResult.Success -> {
                    // Replaces the whole list, so notifyDataSetChanged is used instead of
                    // item-level notifications.
                    foods.clear()
                    foods.addAll(result.data)
                    grid.adapter?.notifyDataSetChanged()
                    status.setText(R.string.food_library_empty)
                    status.visibility = if (foods.isEmpty()) View.VISIBLE else View.GONE
                    emptyIcon.visibility = if (foods.isEmpty()) View.VISIBLE else View.GONE
                }
                is NetworkResult.Failure -> {
                    // Marking the failure lets a tap on the status text retry the load.
                    failed = true
                    emptyIcon.visibility = View.GONE
                    val message = result.message.orEmpty().ifBlank {
                        context.getString(R.string.food_detail_load_failed)
                    }
                    status.text = context.getString(R.string.food_library_load_failed, message)
                    status.visibility = View.VISIBLE
                }
            }
            // Runs after either branch so a later loadFoods call is accepted again.
            loading = false
            progress.visibility = View.GONE
        }
    }

    override fun onDismiss() {
        // Cancelling stops pending results from touching views after dismissal; the isInitialized
        // check covers a dismissal that happens before onCreate.
        scope.cancel()
        if (::grid.isInitialized) grid.adapter = null
        // selected is cleared before super.onDismiss and the callback runs afterwards, so the
        // popup has finished closing when onFoodClick receives the item.
        val item = selected
        selected = null
        super.onDismiss()
        if (item != null) onFoodClick(item)
    }

    /**
     * Looks up the image and name views once per holder so each bind can reuse them.
     */
    private class FoodHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.foodLibraryImage)
        val name: TextView = view.findViewById(R.id.foodLibraryName)
    }
}
