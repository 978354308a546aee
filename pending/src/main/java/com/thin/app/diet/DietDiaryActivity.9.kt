/*
 * Runs a diet diary screen with a view mode and an editor mode, tracking whether the editor is
 * open, whether a saved draft is showing and whether edits are unsaved. A draft id in the intent
 * is loaded off the main thread, and its cover image replaces the live diary views. Back presses
 * and editor exits go through confirmDraftBefore, which checks the dirty and draft-operation flags
 * before prompting. Window insets are added to margins and paddings captured once, so repeated
 * inset passes never stack.
 */
package com.thin.app.diet

import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.hjq.permissions.OnPermissionCallback
import com.thin.app.R
import com.thin.app.camera.FoodStickerDisplayTransformation
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.toast
import com.thin.app.core.media.permission.getAlbumWritePermissionsList
import com.thin.app.core.media.permission.requestPermissionsWithTip
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityDietDiaryBinding
import com.thin.app.kindspop.ShowPopUtils
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

@EventBusRegister
class DietDiaryActivity : BaseMVVMActivity<ActivityDietDiaryBinding, DietDiaryViewModel>() {

    /**
     * Read by back handling, dirty marking, the draft prompt and draft preview visibility.
     */
    private var editing = false

    private var loadedDraft = false
    /**
     * While true, markEditorChanged ignores changes and confirmDraftBefore runs no action at all.
     */
    private var draftOperation = false
    /**
     * Set only through markEditorChanged, and only while editing; confirmDraftBefore reads it to
     * decide whether to prompt.
     */
    internal var editorDirty = false
    /**
     * Kept so updateEditorSpacing can read the latest bottom system bar height outside the inset
     * listener.
     */
    private var navigationBottomInset = 0
    private var receiptBottomPadding = 0
    private var paperBottomMargin = 0
    /**
     * Lifecycle callbacks test isInitialized before using this, since onStart and onStop may run
     * before it is assigned.
     */
    internal lateinit var decorations: DiaryDecorationController

    private suspend fun loadPrintFoodBitmap(url: String?): Bitmap? {
        // Turns Glide's callback target into a suspend call that yields the bitmap, or null when
        // loading fails; the isActive checks stop a resume after cancellation.
        val raw = suspendCancellableCoroutine<Bitmap?> { continuation ->
            val target = object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    if (continuation.isActive) continuation.resume(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (continuation.isActive) continuation.resume(null)
                }

                override fun onLoadCleared(placeholder: Drawable?) = Unit
            }
            // On cancellation the target is cleared, so Glide drops the pending request.
            continuation.invokeOnCancellation {
                Glide.with(applicationContext).clear(target)
            }
            Glide
                .with(applicationContext)
                .asBitmap()
                .load(
                    if (url.isNullOrBlank()) R.drawable.ic_home_default_food else url,
                )
                .transform(FoodStickerDisplayTransformation)
                .into(target)
        }
        return raw
    }

    private fun runAfterAlbumSavePermission(action: () -> Unit) {
        val permissions = getAlbumWritePermissionsList()
        // An empty list means no runtime permission is needed, so the action runs at once.
        if (permissions.isEmpty()) {
            action()
            return
        }
        requestPermissionsWithTip(
            activity = this,
            permissionsList = permissions.toMutableList(),
            permissionTitle = getString(R.string.diet_diary_save_permission),
            showDeniedTip = false,
            callback = object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    // A partial grant does nothing; the action runs only when every permission is
                    // granted.
                    if (allGranted) action()
                }
            },
        )
    }

    private fun applyWindowInsets() {
        // Base values are captured once so each inset pass computes base plus inset; for example,
        // backTop 16 and bars.top 24 give 40 on every pass.
        val backTop = binding.backButton.layoutParams.let {
            (it as ViewGroup.MarginLayoutParams).topMargin
        }
        receiptBottomPadding = binding.receiptScroll.paddingBottom
        paperBottomMargin = (binding.paperClip.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        val editorBottomPadding = binding.editorPanel.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (binding.backButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin = backTop + bars.top
            // Reassigning the mutated params makes the button lay out again with the new margin.
            binding.backButton.layoutParams = binding.backButton.layoutParams
            navigationBottomInset = bars.bottom
            updateEditorSpacing()
            binding.editorPanel.setPadding(
                binding.editorPanel.paddingLeft,
                binding.editorPanel.paddingTop,
                binding.editorPanel.paddingRight,
                editorBottomPadding + bars.bottom
            )
            binding.doodlePanelHost.setPadding(
                binding.doodlePanelHost.paddingLeft,
                binding.doodlePanelHost.paddingTop,
                binding.doodlePanelHost.paddingRight,
                bars.bottom
            )
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Forces one dispatch so the listener runs even if insets were already delivered.
        ViewCompat.requestApplyInsets(binding.root)
    }

    @Deprecated("Deprecated in Android")
    override fun onBackPressed() {
        // Order matters: an open doodle panel closes first, then the editor is left, and only then
        // the default back runs.
        when {
            binding.doodlePanelHost.isVisible -> setDoodling(false)
            editing -> requestLeaveEditor()
            else -> super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        if (::decorations.isInitialized) decorations.setForeground(true)
    }

    override fun onStop() {
        if (::decorations.isInitialized) decorations.setForeground(false)
        stopLiveAudioPreview()
        stopPrintSound()
        super.onStop()
    }

    internal fun applyFoodLabel(label: TextView, model: DiaryText) {
        label.text = model.text
        label.contentDescription = model.text
        label.setTextColor(model.color)
        // Handwritten text uses the sticker typeface; everything else uses the default.
        label.typeface = if (model.handwritten) {
            getStickerNumberTypeface()
        } else {
            Typeface.DEFAULT
        }
    }

    private fun loadDraftFromIntent() {
        val draftId = intent.getLongExtra("extra_draft_id", 0L)
        // A missing extra reads as 0, so no draft is loaded.
        if (draftId <= 0L) return
        lifecycleScope.launch {
            // Only the entity load runs on IO; the view updates below run after it on the
            // lifecycle scope.
            val draft = withContext(Dispatchers.IO) {
                loadDraftEntity(this@DietDiaryActivity, draftId)
            }
            // A draft that cannot be loaded shows a toast and closes the screen.
            if (draft == null) {
                toast(getString(R.string.diet_diary_draft_load_failed))
                finish()
                return@launch
            }
            loadedDraft = true
            Glide.with(this@DietDiaryActivity).load(File(draft.coverPath)).into(binding.draftPreview)
            binding.draftPreview.isVisible = editing
            // The live diary views are hidden so only the cover image shows.
            binding.diaryBackground.isVisible = false
            binding.paperContent.isVisible = false
            binding.editFoodCanvas.isVisible = false
        }
    }

    internal fun clearLoadedDraft() {
        loadedDraft = false
        // The Glide request is cleared first, so a pending load cannot fill the image again after
        // it is emptied.
        Glide.with(this).clear(binding.draftPreview)
        binding.draftPreview.setImageDrawable(null)
        binding.draftPreview.isVisible = false
        // Only the background comes back, and only when editing.
        binding.diaryBackground.isVisible = editing
    }

    internal fun markEditorChanged() {
        // Changes made during a draft operation do not count as user edits.
        if (editing && !draftOperation) editorDirty = true
    }

    private fun requestLeaveEditor() {
        confirmDraftBefore {
            // Depending on openEditorDirectly, leaving the editor either closes the screen or
            // returns to view mode.
            if (openEditorDirectly) {
                finish()
            } else {
                setEditing(false)
            }
        }
    }

    internal fun confirmDraftBefore(action: () -> Unit) {
        // No prompt when not editing or no edits are unsaved; for example, editing with
        // editorDirty false runs the action at once, but any draft operation in progress drops the
        // action.
        if (!editing || !editorDirty || draftOperation) {
            if (!draftOperation) action()
            return
        }
        // Unsaved edits: offer to save them as a draft before running the action
        ShowPopUtils.showCommonConfirm(
            context = this,
            title = getString(R.string.diet_diary_draft_save_title),
            content = getString(R.string.diet_diary_draft_save_content),
            positiveText = getString(R.string.diet_diary_draft_save),
            negativeText = getString(R.string.diet_diary_draft_discard),
            positiveAction = { saveDraft(action) },
            negativeAction = action,
        )
    }

}
