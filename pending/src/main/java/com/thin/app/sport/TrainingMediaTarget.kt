/*
 * Glide target that receives the training animation for one exercise and passes it to the
 * activity, but only while it is still the activity's current target. TrainingMediaLoader stores
 * it in activity.trainingMediaTarget before the request starts, so results from older requests
 * that have been replaced are dropped.
 */
package com.thin.app.sport

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

internal class TrainingMediaTarget(
    private val activity: SportActivity,
    private val image: ImageView,
    private val item: SportSet,
    private val exercise: SportSessionView.Exercise,
    private val info: SportMoveDetail?,
    width: Int,
    height: Int
) : CustomTarget<Drawable>(width, height) {
    override fun onResourceReady(
        resource: Drawable,
        transition: Transition<in Drawable>?
    ) {
        // This is an identity check: a newer load has replaced this target, so its drawable must
        // neither overwrite the image nor rebind the animation.
        if (activity.trainingMediaTarget !== this) return
        image.setImageDrawable(resource)
        activity.bindTrainingAnimation(resource, item, exercise)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // A failed load shows the cover fallback only if this target is still current, so a stale
        // failure cannot hide newer media.
        if (activity.trainingMediaTarget === this) {
            TrainingMediaLoader.showFallback(info, item, activity, image, exercise)
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // Clearing always empties the image, whether or not this target is current, so the view
        // stops drawing the resource Glide is releasing.
        image.setImageDrawable(null)
    }
}
