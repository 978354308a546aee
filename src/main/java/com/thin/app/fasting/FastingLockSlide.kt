/*
 * Lists the lock-screen card slides, each pairing a string resource for the title with a drawable
 * image.
 */
package com.thin.app.fasting

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.thin.app.R

enum class FastingLockSlide(@StringRes val title: Int, @DrawableRes val image: Int) {
    /**
     * Declaration order sets the rotation order, because lockCard indexes these entries by
     * 30-minute slot.
     */
    BURNING(R.string.fasting_lock_burning, R.drawable.img_fasting_lock_1),
    LOADING(R.string.fasting_lock_loading, R.drawable.img_fasting_lock_2),
    QUIET(R.string.fasting_lock_quiet, R.drawable.img_fasting_lock_3),
    STEADY(R.string.fasting_lock_steady, R.drawable.img_fasting_lock_4),
    HOLD_ON(R.string.fasting_lock_hold_on, R.drawable.img_fasting_ended_early),
    KEEP_GOING(R.string.fasting_lock_keep_going, R.drawable.img_fasting_lock_6),
    /**
     * Kept out of the rotation and chosen only once the plan's end has been reached.
     */
    COMPLETED(R.string.fasting_lock_completed, R.drawable.img_fasting_success),
}
