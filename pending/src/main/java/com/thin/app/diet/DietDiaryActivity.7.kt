/*
 * Exports the diary screen as a file: a plain captured image, or the output of DiaryLiveExporter
 * when live audio, an outline style or a background video applies. exportReceipt blocks repeat
 * calls with a flag and shows a loading message. It always clears the loading state and the
 * decorations' export mode before it either shows a failure toast or passes the file to the
 * suspend callback.
 */
package com.thin.app.diet

import androidx.lifecycle.lifecycleScope
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.ext.deleteSafely
import com.thin.app.core.common.ext.logE
import com.thin.app.core.common.toast
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityDietDiaryBinding
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@EventBusRegister
class DietDiaryActivity : BaseMVVMActivity<ActivityDietDiaryBinding, DietDiaryViewModel>() {

    private lateinit var decorations: DiaryDecorationController
    /**
     * Set inside the coroutine and reset in its finally block; a call made while it is true
     * returns without exporting.
     */
    private var exporting = false
    /**
     * When false, live audio, outline and background video are all ignored, so export takes the
     * single-image path.
     */
    private var editing = false

    // Gathers the live audio and outline captures, builds the exported file, and hands it
    // to the caller once the loading state is cleared.
    private fun exportReceipt(
        failMessageRes: Int,
        onReady: suspend (File) -> Unit,
    ) {
        if (exporting) return
        lifecycleScope.launch {
            exporting = true
            stopLiveAudioPreview()
            val liveAudio = if (editing) currentLiveAudio()?.copy() else null
            val usesOutline = editing && allOutlineImages().any { it.outlineStyle != null }
            val videoUrl = if (editing) binding.diaryBackground.videoUrl else null
            val videoDurationMs = binding.diaryBackground.durationMs
            decorations.setExporting(true)
            showLoading(
                getString(
                    when {
                        liveAudio != null || usesOutline || videoUrl != null ->
                            com.thin.app.R.string.diary_live_exporting

                        else -> com.thin.app.R.string.diet_diary_preparing_image
                    },
                ),
            )
            val file = try {
                if (usesOutline || videoUrl != null) {
                    // An outline gives 51 frames with progress 0/50 up to 50/50, in steps of 0.02;
                    // without one, a single frame with null progress.
                    val outlineStages = if (usesOutline) 0..50 else 0..0
                    val frames = mutableListOf<File>()
                    try {
                        for (stageIndex in outlineStages) {
                            val progress = if (usesOutline) stageIndex / 50f else null
                            // A null capture throws IllegalStateException, which the catch below
                            // turns into the failure toast.
                            val frame = checkNotNull(captureEditedReceiptFile(progress, videoUrl != null))
                            frames.add(frame)
                        }
                        // Never less than 2,500 ms: audio 1,800 and video 4,000 give 4,000, while
                        // no audio and a video of 0 give 2,500.
                        val durationMs = maxOf(
                            2_500L,
                            maxOf(liveAudio?.durationMs ?: 0L, videoDurationMs),
                        )
                        DiaryLiveExporter.export(
                            context = this@DietDiaryActivity,
                            imageFile = frames.first(),
                            audioUri = liveAudio?.uri,
                            durationMs = durationMs,
                            liveAudioMuted = liveAudio == null || liveAudio.muted,
                            backgroundFrames = frames,
                            backgroundVideoUrl = videoUrl,
                            backgroundVideoDurationMs = videoDurationMs,
                        )
                    } finally {
                        // Runs on success or failure; the first frame, passed as imageFile, is
                        // deleted too.
                        frames.forEach(::deleteSafely)
                    }
                } else {
                    val imageFile = captureReceiptFile()
                    // Without live audio the captured image is the result as it is, and a null
                    // capture leads to the toast.
                    if (imageFile != null && liveAudio != null) {
                        try {
                            DiaryLiveExporter.export(
                                context = this@DietDiaryActivity,
                                imageFile = imageFile,
                                audioUri = liveAudio.uri,
                                durationMs = liveAudio.durationMs,
                                liveAudioMuted = liveAudio.muted,
                            )
                        } finally {
                            deleteSafely(imageFile)
                        }
                    } else {
                        imageFile
                    }
                }
            } catch (cancelled: CancellationException) {
                // Rethrown so that cancelling the coroutine is not reported as a failed export.
                throw cancelled
            } catch (expected: Exception) {
                logE(expected)
                null
            } finally {
                // Runs before the toast or onReady, so both see loading hidden and the decorations
                // out of export mode.
                hideLoading()
                exporting = false
                decorations.setExporting(false)
            }
            if (file == null) {
                toast(getString(failMessageRes))
                return@launch
            }
            onReady(file)
        }
    }
}
