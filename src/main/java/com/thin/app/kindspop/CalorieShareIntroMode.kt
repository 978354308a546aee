/*
 * The two faces of the calorie-share intro popup: the feature announcement (invite a friend) and
 * the desktop widget intro (add the widget), each with its picture, texts and action label.
 */
package com.thin.app.kindspop

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.thin.app.R

enum class CalorieShareIntroMode(
    @DrawableRes val imageRes: Int,
    @StringRes val titleRes: Int,
    @StringRes val subtitleRes: Int,
    @StringRes val actionRes: Int,
    val showNewBadge: Boolean
) {
    FEATURE(
        R.drawable.ic_calorie_share_feature,
        R.string.calorie_share_feature_title,
        R.string.calorie_share_feature_subtitle,
        R.string.calorie_share_feature_action,
        true
    ),
    WIDGET(
        R.drawable.ic_calorie_share_widget_intro,
        R.string.calorie_share_widget_title,
        R.string.calorie_share_widget_subtitle,
        R.string.calorie_share_widget_action,
        false
    )
}
