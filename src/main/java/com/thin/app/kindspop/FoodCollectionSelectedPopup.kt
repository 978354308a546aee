/*
 * Shows a bottom sheet listing the chosen food selections in a vertical list and lets the user
 * edit, remove or add entries through callbacks from the caller. The popup works on its own
 * mutable copy of the selections. A removal updates that copy and the adapter, then reports the
 * removed entry outward. Editing and adding close the popup before calling back.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.thin.app.R
import com.thin.app.camera.FoodCollectionSelection
import com.thin.app.core.common.ext.setDebouncedClickListener

/**
 * @Description 热量集合圈中已选菜单弹窗
 */
internal class FoodCollectionSelectedPopup(
    context: Context,
    selections: List<FoodCollectionSelection>,
    private val onEdit: (FoodCollectionSelection) -> Unit,
    private val onRemove: (FoodCollectionSelection) -> Unit,
    private val onAdd: () -> Unit,
) : FoodResultBottomPopup(context) {

    private lateinit var adapter: SelectionAdapter
    /**
     * A copy, so removals here never touch the caller's list. The adapter is given this same
     * instance, so removing from it here and notifying the adapter keeps the two in step.
     */
    private val items = selections.toMutableList()

    override fun getImplLayoutId(): Int = R.layout.popup_food_collection_selected

    override fun onCreate() {
        super.onCreate()
        adapter = SelectionAdapter(
            items = items,
            onEdit = { selection ->
                dismiss()
                onEdit(selection)
            },
            onRemove = { selection ->
                val index = items.indexOfFirst { it.item.id == selection.item.id }
                if (index >= 0) {
                    // Entries are matched by item id, not by equality. An index of -1 means the
                    // entry is already gone, so nothing is removed, notified or reported.
                    items.removeAt(index)
                    adapter.notifyItemRemoved(index)
                    onRemove(selection)
                }
                if (items.isEmpty()) {
                    // The popup closes once the list is empty, whether or not this tap actually
                    // removed anything.
                    dismiss()
                }
            },
        )
        findViewById<RecyclerView>(R.id.selectedList).run {
            layoutManager = LinearLayoutManager(context)
            adapter = this@FoodCollectionSelectedPopup.adapter
        }
        findViewById<View>(R.id.addButton).setDebouncedClickListener {
            dismiss()
            onAdd()
        }
    }
}
