/*
 * Holds the diet diary screen's per-date editor state: food label edits and live audio clips, both
 * keyed by date string and written into nested bundles when instance state is saved. Draft saving
 * gets a file from captureEditedReceiptFile, writes it on the IO dispatcher and reports the result
 * by toast. Live audio preview plays the selected date's clip through one MediaPlayer held in
 * audioPlayer; every stop path nulls that field before releasing, so the listeners check identity
 * first. onDestroy stops audio, cancels animators and tears down decorations before calling the
 * base class.
 */
package com.thin.app.diet

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.thin.app.R
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.toast
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityDietDiaryBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@EventBusRegister
class DietDiaryActivity : BaseMVVMActivity<ActivityDietDiaryBinding, DietDiaryViewModel>() {
    /**
     * Each entry's text, handwritten flag and color go into a nested bundle under its date in
     * onSaveInstanceState.
     */
    private val foodLabelEdits = mutableMapOf<String, DiaryText>()
    /**
     * currentLiveAudio reads this map with the selected date; each entry's uri, duration and muted
     * flag are saved per date.
     */
    internal val liveAudios = mutableMapOf<String, LiveAudio>()

    private var editorDirty = false
    private var editing = false
    private var exporting = false
    private var printAnimator: ValueAnimator? = null
    private var curlAnimator: ValueAnimator? = null
    private var curlGeneration = 0
    private lateinit var decorations: DiaryDecorationController

    private var audioPlayer: MediaPlayer? = null
    private var audioRequestDate: String? = null
    private var draftOperation = false

    /**
     * Returns at once while another save is running. The flag is cleared on both success and
     * failure, so a later save can run. afterSaved runs only after a successful write.
     */
    private fun saveDraft(afterSaved: () -> Unit) {
        if (draftOperation) return
        draftOperation = true
        showLoading(getString(R.string.diet_diary_draft_saving))
        lifecycleScope.launch {
            val file = captureEditedReceiptFile()
            // If no file is captured, the expression is null, and comparing with true turns that
            // into a failed save.
            val saved = file?.let { withContext(Dispatchers.IO) { saveDraftFile(it) } } == true
            draftOperation = false
            hideLoading()
            if (saved) {
                // editorDirty is cleared only on success, so a failed write leaves the edits
                // marked unsaved.
                editorDirty = false
                toast(this@DietDiaryActivity, getString(R.string.diet_diary_draft_saved))
                afterSaved()
            } else {
                toast(this@DietDiaryActivity, getString(R.string.diet_diary_draft_save_failed))
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBundle(
            "food_label_edits",
            Bundle().apply {
                foodLabelEdits.forEach { (date, value) ->
                    putBundle(
                        date,
                        Bundle().apply {
                            putString("text", value.text)
                            putBoolean("handwritten", value.handwritten)
                            putInt("color", value.color)
                        },
                    )
                }
            },
        )
        outState.putString("live_audio_request_date", audioRequestDate)
        outState.putBoolean("live_audio_editing", editing)
        outState.putBundle(
            "live_audio_by_date",
            Bundle().apply {
                liveAudios.forEach { (date, value) ->
                    putBundle(
                        date,
                        Bundle().apply {
                            putString("uri", value.uri.toString())
                            putLong("duration", value.durationMs)
                            putBoolean("muted", value.muted)
                        },
                    )
                }
            },
        )
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        stopLiveAudioPreview()
        stopPrintSound()
        if (::decorations.isInitialized) decorations.destroy()
        printAnimator?.cancel()
        // The generation is bumped before curlAnimator is cancelled.
        curlGeneration++
        curlAnimator?.cancel()
        binding.paperClip.animate().cancel()
        binding.pageCurlView.hide()
        super.onDestroy()
    }

    /**
     * Returns null when the selected date has no clip, and startLiveAudioPreview then returns
     * early.
     */
    private fun currentLiveAudio(): LiveAudio? = liveAudios[viewModel.uiState.value.selectedDate]

    internal fun updateLiveAudioControls() {
        binding.liveAudioControls.visibility = View.GONE
    }

    /**
     * Any running preview is stopped first, so at most one player exists. Playback goes on only
     * while editing, not exporting, the clip is not muted and the lifecycle is at least STARTED.
     */
    internal fun startLiveAudioPreview() {
        stopLiveAudioPreview()
        val live = currentLiveAudio() ?: return
        if (!editing || live.muted || exporting || !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }
        val player = MediaPlayer()
        audioPlayer = player
        try {
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(),
            )
            player.setDataSource(this, live.uri)
            // The identity check ignores callbacks from a player that stopLiveAudioPreview has
            // already replaced or released.
            player.setOnPreparedListener { prepared ->
                if (audioPlayer === prepared) prepared.start()
            }
            player.setOnCompletionListener { completed ->
                if (audioPlayer === completed) stopLiveAudioPreview()
            }
            player.setOnErrorListener { _, _, _ ->
                stopLiveAudioPreview()
                toast(this, getString(R.string.diary_audio_invalid))
                // Returning true marks the error as handled, so MediaPlayer does not then call the
                // completion listener.
                true
            }
            player.prepareAsync()
        } catch (_: Exception) {
            stopLiveAudioPreview()
            toast(this, getString(R.string.diary_audio_invalid))
        }
    }

    /**
     * Does nothing when no player exists. The field is cleared before release, so callbacks from
     * the old player fail their identity check.
     */
    private fun stopLiveAudioPreview() {
        val player = audioPlayer ?: return
        audioPlayer = null
        player.release()
    }

    /**
     * muted is a var, so an entry can be muted in place without replacing it in liveAudios.
     */
    internal data class LiveAudio(val uri: Uri, val durationMs: Long, var muted: Boolean = false)

    companion object {
        /**
         * date may be null and is stored under extra_date.
         */
        fun intent(context: Context, date: String?): Intent =
            Intent(context, DietDiaryActivity::class.java).putExtra("extra_date", date)

        fun editorIntent(context: Context, date: String?): Intent =
            intent(context, date).putExtra("extra_open_editor", true)

        /**
         * Built on editorIntent, so a draft intent also carries the open-editor flag along with
         * the date and draft id.
         */
        fun draftIntent(context: Context, draftId: Long, date: String): Intent =
            editorIntent(context, date).putExtra("extra_draft_id", draftId)
    }
    override fun needTitleBar(): Boolean = false

}
