/*
 * Freezes the guide video at positionUs for step 2. On the IO dispatcher it grabs that frame from
 * the bundled raw video. Glide then blurs the frame and passes it to FrozenFrameTarget. Every path
 * that ends on step 2 with a current generation sets guideFrozenFrameReady and calls
 * tryStartGuideRecognizingEffect.
 */
package com.thin.app.guide

import android.media.MediaMetadataRetriever
import android.net.Uri
import com.bumptech.glide.Glide
import com.thin.app.R
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GuideFrameFreezer(
    private val freezeGeneration: Int,
    private val activity: GuideActivity,
    private val positionUs: Long
) {
    suspend fun run() {
        // Frame decoding runs off the main thread. The retriever is released in the finally block,
        // and any exception turns into a null frame.
        val frozenBitmap = withContext(Dispatchers.IO) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(activity, Uri.parse("android.resource://${activity.packageName}/${R.raw.ic_guide_paiyipai}"))
                // positionUs is in microseconds. OPTION_CLOSEST asks for the frame nearest that
                // time, not just the nearest sync frame.
                retriever.getFrameAtTime(
                    positionUs,
                    MediaMetadataRetriever.OPTION_CLOSEST
                )
            } catch (e: Exception) {
                null
            } finally {
                retriever.release()
            }
        }
        // Without a frame, the effect may still start, as long as this freeze is current and the
        // guide is on step 2.
        if (frozenBitmap == null) {
            if (freezeGeneration != activity.guideFreezeGeneration || activity.guideStep != 2) return
            activity.guideFrozenFrameReady = true
            activity.tryStartGuideRecognizingEffect(freezeGeneration)
            return
        }
        // This check is repeated after the IO work because the step, the generation or the
        // activity's life may have changed during the suspension.
        if (freezeGeneration != activity.guideFreezeGeneration || activity.guideStep != 2 || activity.isFinishing || activity.isDestroyed) return

        // BlurTransformation(25, 4) blurs with radius 25 after downsampling by 4.
        Glide.with(activity)
            .asBitmap()
            .load(frozenBitmap)
            .transform(BlurTransformation(25, 4))
            .into(FrozenFrameTarget(freezeGeneration, activity))
    }
}
