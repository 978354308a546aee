/*
 * Lists the three popup modes, each holding the string resource used as the dialog title.
 */
package com.thin.app.kindspop

import androidx.annotation.StringRes

import com.thin.app.R

enum class CalorieShareSettingPopupMode(@StringRes val titleRes: Int) {
    UNBIND(R.string.calorie_share_unbind_title),
    NOTE(R.string.calorie_share_edit_note),
    NICKNAME(R.string.calorie_share_edit_nickname)
}
