/*
 * Chooses and shows the animated demonstration for one exercise set. load first takes the move
 * detail from the activity's sessionDetails cache. If it is not cached, load fetches it from the
 * repository and caches only a success. With no usable URL it shows the cover fallback. A .webp
 * URL on API 28+ is decoded by the activity directly. Otherwise Glide loads into a
 * TrainingMediaTarget that is recorded as the activity's current target. showFallback is shared
 * with that target for failed loads.
 */
package com.thin.app.sport

import android.os.Build
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.thin.app.core.network.NetworkResult

internal object TrainingMediaLoader {
    suspend fun load(
        item: SportSet,
        activity: SportActivity,
        image: ImageView,
        exercise: SportSessionView.Exercise
    ) {
        val moveId = item.move.id
        // A failed fetch is not cached, so the next load for this move asks the repository again.
        // In that case info stays null and the fallback can use only the set's own thumbnail.
        val info = activity.sessionDetails[moveId]
            ?: when (val result = activity.repository.move(moveId)) {
                is NetworkResult.Success -> result.data.also {
                    activity.sessionDetails[moveId] = it
                }
                is NetworkResult.Failure -> null
            }
        val glide = Glide.with(activity)
        val url = info?.gifUrl
        // Null, empty or whitespace-only URLs go straight to the fallback, and no Glide request is
        // made.
        if (url.isNullOrBlank()) {
            showFallback(info, item, activity, image, exercise)
            return
        }
        // On API 28+ .webp media is decoded directly; otherwise, or when that fails, Glide loads it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            url.substringBefore('?').substringBefore('#')
                .endsWith(".webp", true)
        ) {
            // The extension test ignores case and anything after ? or #, so clip.WEBP?v=2 takes
            // this path. A null decode result falls through to the Glide path below.
            val drawable = activity.decodeTrainingWebp(url)
            if (drawable != null) {
                image.setImageDrawable(drawable)
                activity.bindTrainingAnimation(
                    drawable,
                    item,
                    exercise
                )
                return
            }
        }

        // Glide needs a concrete size, but before layout the view reports 0, so the width falls
        // back to the screen width in pixels.
        val width = image.width.takeIf { it > 0 }
            ?: activity.resources.displayMetrics.widthPixels
        // The height falls back to the screen width in dp, clamped to 240–400, then converted by
        // ui.dp. For example, a 411 dp screen gives dp(400) and a 320 dp screen gives dp(320).
        val height = image.height.takeIf { it > 0 }
            ?: activity.ui.dp(
                activity.resources.configuration.screenWidthDp
                    .coerceIn(240, 400)
            )
        val target = TrainingMediaTarget(
            activity,
            image,
            item,
            exercise,
            info,
            width,
            height
        )
        // This is set before the request starts so that TrainingMediaTarget's identity checks
        // accept callbacks only from this request and ignore earlier ones.
        activity.trainingMediaTarget = target
        // The drawable is loaded without transformations and bypasses Glide's memory cache for
        // this request.
        glide.load(url)
            .dontTransform()
            .skipMemoryCache(true)
            .into(target)
    }

    fun showFallback(
        info: SportMoveDetail?,
        item: SportSet,
        activity: SportActivity,
        image: ImageView,
        exercise: SportSessionView.Exercise
    ) {
        // The detail's thumbnail is preferred, then the set's own. Blank strings count as missing,
        // so cover is null when neither has one.
        val cover = info?.move?.thumbnailUrl?.takeIf { it.isNotBlank() }
            ?: item.move.thumbnailUrl?.takeIf { it.isNotBlank() }
        activity.ui.bindCover(image, cover)
        // The exercise is marked as having no media in every fallback case, whether the URL was
        // missing or the Glide load failed.
        exercise.showMediaUnavailable()
    }
}
