/*
 * Bottom sheet introducing calorie sharing, in one of the two CalorieShareIntroMode faces. The
 * action button closes the sheet and then runs onAction; the close button only closes it.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener

class CalorieShareIntroPopup(
    context: Context,
    private val mode: CalorieShareIntroMode,
    private val onAction: () -> Unit
) : FoodResultBottomPopup(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_calorie_share_intro

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.illustrationImage).setImageResource(mode.imageRes)
        findViewById<View>(R.id.newFeatureBadge).visibility = if (mode.showNewBadge) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.titleText).setText(mode.titleRes)
        findViewById<TextView>(R.id.subtitleText).setText(mode.subtitleRes)
        val confirmButton = findViewById<TextView>(R.id.confirmButton)
        confirmButton.setText(mode.actionRes)
        confirmButton.setDebouncedClickListener {
            dismissWith { onAction() }
        }
        findViewById<View>(R.id.closeButton).setDebouncedClickListener { dismiss() }
    }
}
