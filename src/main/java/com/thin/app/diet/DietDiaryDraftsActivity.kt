/*
 * Shows saved diet diary drafts in a three-column grid and lets the user open one or switch to a
 * manage mode to select and delete several. The activity owns the selection set and the managing
 * flag. Whenever either changes, it passes them to DraftAdapter through submit and then calls
 * renderMode to update the buttons and panels. Drafts are read from DietDiaryDraftStore on every
 * resume and again after a deletion. Taps on items come back through the adapter's callback.
 */
package com.thin.app.diet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityDietDiaryDraftsBinding
import com.thin.app.databinding.ItemDietDiaryDraftBinding
import com.thin.app.kindspop.ShowPopUtils
import java.io.File
import kotlinx.coroutines.launch

class DietDiaryDraftsActivity : BaseActivity<ActivityDietDiaryDraftsBinding>() {

    companion object {
        fun intent(context: Context): Intent = Intent(context, DietDiaryDraftsActivity::class.java)
    }

    /**
     * Built lazily on first use, with the application context rather than the activity.
     */
    private val store by lazy { DietDiaryDraftStore(applicationContext) }
    /**
     * Holds draft ids chosen in manage mode. It is emptied when manage mode ends and trimmed on
     * each reload to ids the store still returns.
     */
    private val selectedIds = mutableSetOf<Long>()
    private var managing = false
    /**
     * In manage mode a tap toggles the draft's selection. Otherwise the tap opens
     * DietDiaryActivity for that draft's id and record date.
     */
    private val adapter = DraftAdapter { draft ->
        if (managing) {
            toggleSelection(draft.id)
        } else {
            startActivity(DietDiaryActivity.draftIntent(this, draft.id, draft.recordDate))
        }
    }

    override fun needTitleBar(): Boolean = false

    override fun inflateBinding(inflater: LayoutInflater): ActivityDietDiaryDraftsBinding =
        ActivityDietDiaryDraftsBinding.inflate(inflater)

    override fun getStatusBarConfig(): StatusBarConfig =
        StatusBarConfig(darkStatusBarText = true, lightNavigationBarIcon = true)

    override fun initView(savedInstanceState: Bundle?) {
        binding.draftList.layoutManager = GridLayoutManager(this, 3)
        binding.draftList.adapter = adapter
        // Pads the root by the top and bottom system bar insets, with zero side padding.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.root.setPadding(0, bars.top, 0, bars.bottom)
            insets
        }
        ViewCompat.requestApplyInsets(binding.root)
        // Runs before any drafts load, so the panels start in the non-managing layout with delete
        // disabled.
        renderMode()
    }

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { finish() }
        binding.manageButton.setDebouncedClickListener {
            setManaging(!managing)
        }
        binding.cancelButton.setDebouncedClickListener {
            setManaging(false)
        }
        binding.deleteButton.setDebouncedClickListener {
            // Also guarded here, although renderMode already disables the button while nothing is
            // selected.
            if (selectedIds.isEmpty()) return@setDebouncedClickListener
            ShowPopUtils.showCommonConfirm(
                context = this,
                title = getString(R.string.diet_diary_drafts_delete_confirm),
                content = getString(R.string.diet_diary_drafts_delete_warning),
                confirmText = getString(R.string.common_confirm_ok),
                onConfirm = { deleteSelected() },
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume makes drafts changed in DietDiaryActivity appear on return.
        loadDrafts()
    }

    private fun loadDrafts() {
        lifecycleScope.launch {
            val items = store.all()
            // Drops selections for drafts that are gone. For example, selected {3, 7} with stored
            // ids {3, 5} becomes {3}, so the delete button state stays accurate.
            selectedIds.retainAll(items.map { it.id }.toSet())
            adapter.submit(items, managing, selectedIds)
            binding.emptyText.isVisible = items.isEmpty()
            binding.draftList.isVisible = items.isNotEmpty()
            renderMode()
        }
    }

    private fun toggleSelection(id: Long) {
        // add returns false when the id is already present, so this one line toggles it.
        if (!selectedIds.add(id)) selectedIds.remove(id)
        // Resubmits the current items so only the selection highlights are redrawn.
        adapter.submit(adapter.items, managing, selectedIds)
        renderMode()
    }

    private fun setManaging(value: Boolean) {
        managing = value
        // Leaving manage mode clears the selection, so no stale choices carry into the next
        // session.
        if (!value) selectedIds.clear()
        adapter.submit(adapter.items, managing, selectedIds)
        renderMode()
    }

    private fun renderMode() {
        binding.actionPanel.isVisible = managing
        binding.infoRow.isVisible = !managing
        binding.manageButton.alpha = if (managing) 0.45f else 1f
        binding.deleteButton.isEnabled = selectedIds.isNotEmpty()
        binding.deleteButton.alpha = if (selectedIds.isNotEmpty()) 1f else 0.45f
    }

    private fun deleteSelected() {
        // Copied before launch so taps during the suspended delete cannot change which ids are
        // passed to the store.
        val ids = selectedIds.toSet()
        lifecycleScope.launch {
            store.delete(ids)
            // Manage mode is cleared first, then the list is reloaded from the store to drop the
            // deleted drafts.
            setManaging(false)
            loadDrafts()
        }
    }

    private class DraftAdapter(
        private val onClick: (DietDiaryDraftEntity) -> Unit,
    ) : RecyclerView.Adapter<DraftAdapter.Holder>() {
        var items: List<DietDiaryDraftEntity> = emptyList()
            private set
        private var selected: Set<Long> = emptySet()
        private var managing: Boolean = false

        fun submit(next: List<DietDiaryDraftEntity>, manageMode: Boolean, selectedIds: Set<Long>) {
            items = next
            managing = manageMode
            // Stores a copy so later changes to the activity's mutable set do not reach the
            // adapter until the next submit.
            selected = selectedIds.toSet()
            // Rebinds every row, because the mode or the selection may affect any of them.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(ItemDietDiaryDraftBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.binding.dateText.text = item.recordDate
            Glide.with(holder.binding.coverImage)
                .load(File(item.coverPath))
                .placeholder(R.drawable.ic_finish_print)
                .into(holder.binding.coverImage)
            // The highlight shows only in manage mode, even if ids remain in the set.
            val isSelected = managing && selected.contains(item.id)
            holder.binding.selectionShade.isVisible = isSelected
            holder.binding.selectionIcon.isVisible = isSelected
            // Set again on every bind so a recycled holder reports the item it currently shows.
            holder.binding.root.setOnClickListener { onClick(item) }
        }

        class Holder(val binding: ItemDietDiaryDraftBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
