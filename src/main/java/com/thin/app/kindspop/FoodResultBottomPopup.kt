/*
 * Base for bottom sheets that clears the container background and keeps the first child's content
 * above the navigation bar. It records that child's own bottom padding, applies the current inset
 * when root insets exist, and listens for later changes, each time setting the padding to base
 * plus inset.
 */
package com.thin.app.kindspop

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.lxj.xpopup.core.BottomPopupView

abstract class FoodResultBottomPopup(context: Context) : BottomPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        bottomPopupContainer.setBackgroundColor(Color.TRANSPARENT)
        val contentView = bottomPopupContainer.getChildAt(0) ?: return
        // Captured once, so each new inset replaces the previous one instead of adding to it: a
        // base of 16 with a 48 inset always yields 64.
        val baseBottomPadding = contentView.paddingBottom
        // Keep the content above the navigation bar by extending its bottom padding.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            applyBottomInset(baseBottomPadding, contentView, bottomInset)
            insets
        }
        ViewCompat.getRootWindowInsets(this)?.let { rootInsets ->
            val bottomInset = rootInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            applyBottomInset(baseBottomPadding, contentView, bottomInset)
        }
        // Asks for a fresh dispatch so the listener runs even if insets arrived before it was set.
        ViewCompat.requestApplyInsets(this)
    }

    private fun applyBottomInset(
        baseBottomPadding: Int,
        contentView: View,
        bottomInset: Int,
    ) {
        val nextBottomPadding = baseBottomPadding + bottomInset
        // Padding is set only when it changes, which avoids needless relayouts.
        if (contentView.paddingBottom != nextBottomPadding) {
            contentView.setPadding(
                contentView.paddingLeft,
                contentView.paddingTop,
                contentView.paddingRight,
                nextBottomPadding,
            )
        }
    }
}
