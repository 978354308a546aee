/*
 * Shows a bottom sheet where the user ticks beverages and can drag them into a new order, then
 * confirms the pick. The list shows `draft`, a working copy of the last accepted order in `saved`.
 * `pendingIds` holds the ticked ids, and rows, the drag callback and the buttons all read and
 * write these three. Confirming with an unchanged order reports the pick at once; a changed order
 * goes through `onSaveOrder` first, and its result closes the sheet, keeps it open, or resets the
 * list. `saving` and `sorting` gate every user action along the way.
 */
package com.thin.app.water

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.thin.app.R
import com.thin.app.core.common.getDp
import com.thin.app.core.common.toast
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.home.WaterBeverage
import com.thin.app.kindspop.FoodResultBottomPopup

internal const val WATER_SHORTCUT_LIMIT = 5

/**
 * `onSaveOrder` gets the reordered list and a callback that must receive the stored list, or null
 * on failure. `onPick` gets the ticked ids in the insertion order of `pendingIds`.
 */
class WaterBeveragePopup(
    context: Context,
    initial: List<WaterBeverage>,
    checkedIds: List<String>,
    private val onPick: (List<String>) -> Unit,
    private val onCreateCustom: () -> Unit,
    private val onSaveOrder: (List<WaterBeverage>, (List<WaterBeverage>?) -> Unit) -> Unit,
) : FoodResultBottomPopup(context) {
    private lateinit var adapter: BeverageAdapter
    private lateinit var cancel: TextView
    private lateinit var empty: TextView
    /**
     * `saving` runs from confirm until the save result arrives and blocks taps, drags and cancel.
     * `sorting` turns on with the first handle drag and turns off only through restoreOrder.
     */
    private var saving = false; private var sorting = false
    private val brand = ContextCompat.getColor(context, R.color.brand_primary)
    /**
     * Comparing the ids of `draft` with those of `saved` tells confirm whether there is a new
     * order to store.
     */
    private var saved = initial; private val draft = initial.toMutableList()
    /**
     * With no checked ids, the first five beverages start ticked. Either way, ids absent from
     * `initial` are dropped, and the set ignores duplicates.
     */
    private val pendingIds = LinkedHashSet<String>().apply { addAll(checkedIds.ifEmpty { initial.take(WATER_SHORTCUT_LIMIT).map { it.id } }); retainAll(initial.mapTo(mutableSetOf()) { it.id }) }
    /**
     * Drags start only from a handle's long press, because row long-press dragging is off; the
     * zero swipe flags disable swiping.
     */
    private val dragHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun isLongPressDragEnabled() = false
        override fun onMove(recycler: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
            // Moves are refused unless a handle drag set `sorting` and no save is running. A stale
            // NO_POSITION (-1) falls outside `draft.indices`, so it is refused as well.
            if (!sorting || saving) return false; val f = from.bindingAdapterPosition; val t = to.bindingAdapterPosition
            if (f !in draft.indices || t !in draft.indices) return false
            // Removing and then inserting keeps `draft` in step with the moved row; e.g. f=0, t=2
            // turns [A,B,C] into [B,C,A].
            draft.add(t, draft.removeAt(f)); adapter.notifyItemMoved(f, t); return true
        }
        override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) = Unit
        // After a drop, a full rebind is posted instead of running inside the callback, and it is
        // skipped if the list has left the window.
        override fun clearView(recycler: RecyclerView, holder: RecyclerView.ViewHolder) { super.clearView(recycler, holder); recycler.post { if (sorting && recycler.isAttachedToWindow) adapter.notifyDataSetChanged() } }
    })

    override fun getImplLayoutId() = R.layout.popup_water_beverages
    override fun onCreate() {
        super.onCreate(); val sheet = bottomPopupContainer.getChildAt(0) as LinearLayout; val screenHeight = resources.displayMetrics.heightPixels
        // Height is the larger of three quarters of the screen and the screen minus 100 dp. E.g.
        // with 2000 px and getDp(100) = 300, max(1500, 1700) gives 1700 px.
        sheet.layoutParams = sheet.layoutParams.apply { height = maxOf(screenHeight * 3 / 4, screenHeight - getDp(100)) }; sheet.setPaddingRelative(0, sheet.paddingTop, 0, sheet.paddingBottom); sheet.background = waterBeverageSheetSurface()
        val header = FrameLayout(context); sheet.addView(header, LinearLayout.LayoutParams(-1, getDp(42)).apply { marginStart = getDp(18); marginEnd = getDp(18) })
        header.addView(waterLabel(context, context.getString(R.string.water_beverage_pick), 14f).apply { setTypeface(typeface, Typeface.BOLD) }, FrameLayout.LayoutParams(-2, -1, Gravity.CENTER))
        cancel = waterLabel(context, context.getString(R.string.common_confirm_cancel), 12f).apply { background = InsetDrawable(waterSurface(0xFFEEEDEA.toInt(), 16), 0, getDp(8), 0, getDp(8)) }
        val confirm = waterLabel(context, context.getString(R.string.water_beverage_add), 12f).apply { setTextColor(Color.WHITE); background = InsetDrawable(waterSurface(brand, 16), 0, getDp(8), 0, getDp(8)) }
        header.addView(cancel, FrameLayout.LayoutParams(getDp(54), -1, Gravity.START)); header.addView(confirm, FrameLayout.LayoutParams(getDp(54), -1, Gravity.END))
        sheet.addView(waterLabel(context, context.getString(R.string.water_beverage_sort_hint), 10f).apply { setTextColor(0xFF696969.toInt()) }, LinearLayout.LayoutParams(-1, getDp(18)).apply { topMargin = -getDp(5) })
        val content = FrameLayout(context); sheet.addView(content, LinearLayout.LayoutParams(-1, 0, 1f).apply { marginStart = getDp(23); marginEnd = getDp(23); topMargin = getDp(12) })
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); isVerticalScrollBarEnabled = false; adapter = this@WaterBeveragePopup.BeverageAdapter().also { this@WaterBeveragePopup.adapter = it } }; content.addView(list, FrameLayout.LayoutParams(-1, -1))
        empty = waterLabel(context, context.getString(R.string.water_beverage_empty)).apply { visibility = if (draft.isEmpty()) View.VISIBLE else View.GONE }; content.addView(empty, FrameLayout.LayoutParams(-1, getDp(56), Gravity.TOP))
        dragHelper.attachToRecyclerView(list)
        val add = waterLabel(context, context.getString(R.string.water_beverage_custom), 14f).apply { setTextColor(brand); setTypeface(typeface, Typeface.BOLD); background = waterSurface(Color.WHITE, 15, brand) }
        sheet.addView(add, LinearLayout.LayoutParams(-1, getDp(46)).apply { marginStart = getDp(23); marginEnd = getDp(23); topMargin = getDp(12) }); add.setDebouncedClickListener { if (!saving) onCreateCustom() }
        // While sorting, cancel discards the dragged order, shows `saved` again and keeps the
        // sheet open; otherwise it closes the sheet. Both do nothing while saving.
        cancel.setDebouncedClickListener { if (!saving) if (sorting) restoreOrder(saved) else dismiss() }; confirm.setDebouncedClickListener { confirmSelection() }
    }

    private fun restoreOrder(items: List<WaterBeverage>) { sorting = false; refreshItems(items) }
    /**
     * Takes a new list from outside and needs onCreate to have run, since `empty` and `adapter`
     * are lateinit. E.g. while sorting, draft [A,C,B] with items [A,B,C,D] becomes [A,C,B,D].
     */
    fun refreshItems(items: List<WaterBeverage>) {
        // While sorting, keep the user's current order and append items that are new
        val current = if (sorting) items.associateBy { it.id }.let { byId -> (draft.mapNotNull { byId[it.id] } + items).distinctBy { it.id } } else items
        // Ticks for beverages that are no longer listed are pruned here, so a removed beverage
        // cannot stay selected.
        saved = items; draft.clear(); draft.addAll(current); pendingIds.retainAll(items.mapTo(mutableSetOf()) { it.id }); empty.visibility = if (draft.isEmpty()) View.VISIBLE else View.GONE; adapter.notifyDataSetChanged()
    }

    private fun confirmSelection() {
        if (saving) return
        if (pendingIds.isEmpty()) { toast(context, context.getString(R.string.water_beverage_select_at_least_one)); return }
        // `saving` is set before either path, so taps and drags stop at once.
        val selected = pendingIds.toList(); saving = true
        // Same ids in the same order leave nothing to store, so the pick is reported once the
        // sheet has closed.
        if (draft.map { it.id } == saved.map { it.id }) { dismissWith { onPick(selected) }; return }
        onSaveOrder(draft.toList()) { result ->
            if (!isAttachedToWindow) return@onSaveOrder; saving = false
            // A null result keeps the sheet open with the draft order, so confirm can be tried
            // again.
            if (result == null) return@onSaveOrder
            val ids = result.mapTo(mutableSetOf()) { it.id }
            // When a ticked beverage is missing from the stored list, the sheet shows that list
            // and leaves sorting mode. refreshItems drops the missing ticks instead of reporting
            // them.
            if (selected.any { it !in ids }) { restoreOrder(result); toast(context, context.getString(R.string.water_beverage_selection_unavailable)); return@onSaveOrder }
            saving = true; dismissWith { onPick(selected) }
        }
    }

    private inner class BeverageRow(val row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val check = ImageView(context); val icon = ImageView(context); val name = waterLabel(context, "", 12f).apply { gravity = Gravity.START or Gravity.CENTER_VERTICAL; typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL) }
        val handle = ImageView(context).apply { setImageResource(R.drawable.ic_water_beverage_drag); scaleType = ImageView.ScaleType.CENTER_INSIDE; setPadding(getDp(14), getDp(12), getDp(14), getDp(12)) }
        init {
            row.addView(check, LinearLayout.LayoutParams(getDp(18), getDp(18))); row.addView(icon, LinearLayout.LayoutParams(getDp(34), getDp(34)).apply { marginStart = getDp(10); marginEnd = getDp(6) })
            row.addView(name, LinearLayout.LayoutParams(0, -1, 1f)); row.addView(handle, LinearLayout.LayoutParams(getDp(44), -1))
            // add returns false when the id is already present, so a second tap removes it.
            // getOrNull skips clicks on rows that are no longer bound.
            row.setDebouncedClickListener { val position = bindingAdapterPosition; draft.getOrNull(position)?.let { if (saving) return@let; if (!pendingIds.add(it.id)) pendingIds.remove(it.id); adapter.notifyItemChanged(position) } }
            // Dragging needs at least two items. Returning true consumes the long press, and the
            // first drag turns sorting on.
            handle.setOnLongClickListener { if (!saving && draft.size >= 2 && bindingAdapterPosition != RecyclerView.NO_POSITION) { sorting = true; dragHelper.startDrag(this); true } else false }
        }
    }

    private inner class BeverageAdapter : RecyclerView.Adapter<BeverageRow>() {
        override fun getItemCount() = draft.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BeverageRow(LinearLayout(context).apply {
            layoutParams = RecyclerView.LayoutParams(-1, getDp(46)).apply { bottomMargin = getDp(12) }; gravity = Gravity.CENTER_VERTICAL; setPaddingRelative(getDp(15), 0, getDp(9), 0)
        })
        override fun onBindViewHolder(holder: BeverageRow, position: Int) {
            val item = draft[position]; val checked = item.id in pendingIds
            with(holder) {
                check.setImageResource(if (checked) R.drawable.ic_water_beverage_pinned else R.drawable.ic_water_beverage_unpinned); icon.loadWaterIcon(item.iconUrl); name.text = item.name
                // With one item the handle is disabled and hidden from accessibility services,
                // which matches the two-item rule on its long press.
                handle.isEnabled = itemCount > 1; handle.importantForAccessibility = if (handle.isEnabled) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO; handle.contentDescription = context.getString(R.string.water_beverage_sort)
                row.isSelected = checked; row.background = waterBeverageRowSurface(checked, brand)
            }
        }
    }
}
