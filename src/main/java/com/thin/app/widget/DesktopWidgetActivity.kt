/*
 * Lists the calorie-share home-screen widgets as previews, light and dark. Tapping a preview asks
 * the launcher to pin that widget; where the launcher cannot, and from the list button, a guide
 * dialog explains how to add one by hand.
 */
package com.thin.app.widget

import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityDesktopWidgetBinding
import com.thin.app.databinding.DialogDesktopWidgetGuideBinding

/**
 * Each of the eight previews maps to its provider class through
 * DesktopWidgetPreviewView.providerClass, so which widget a tap pins is set by the preview's
 * layout attributes, not by this activity.
 */
class DesktopWidgetActivity : BaseActivity<ActivityDesktopWidgetBinding>() {

    override fun needTitleBar(): Boolean = false

    override fun inflateBinding(inflater: LayoutInflater) = ActivityDesktopWidgetBinding.inflate(inflater)

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { finish() }
        binding.listButton.setDebouncedClickListener { showGuide() }
        // A preview left out of this list still shows but does nothing when tapped, so it must
        // name every preview in the layout.
        listOf(
            binding.smallSelfLightWidget, binding.smallSelfDarkWidget,
            binding.smallFriendLightWidget, binding.smallFriendDarkWidget,
            binding.mediumLightWidget, binding.mediumDarkWidget,
            binding.largeLightWidget, binding.largeDarkWidget,
        ).forEach { preview -> preview.setDebouncedClickListener { pin(preview.providerClass) } }
    }

    /**
     * Pinning needs Android 8 and a launcher that supports it; otherwise the guide is shown.
     */
    private fun pin(provider: Class<*>) {
        val manager = AppWidgetManager.getInstance(this)
        // The version check comes first, so isRequestPinAppWidgetSupported is only read on Android
        // 8 and later. In both refused cases the user gets a toast and then the manual guide.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !manager.isRequestPinAppWidgetSupported) {
            toast(getString(R.string.desktop_widget_pin_unsupported))
            showGuide()
            return
        }
        // A false return only gets a toast, not the guide. The null extras and callback mean the
        // activity learns nothing about whether the widget was actually placed.
        if (!manager.requestPinAppWidget(ComponentName(this, provider), null, null)) {
            toast(getString(R.string.desktop_widget_pin_failed))
        }
    }

    private fun showGuide() {
        val guide = DialogDesktopWidgetGuideBinding.inflate(layoutInflater)
        val dialog = Dialog(this)
        dialog.setContentView(guide.root)
        // The transparent window background and full-size layout let the guide layout draw its own
        // backdrop and card across the whole window, instead of inside the dialog's default
        // framed, wrap-sized window.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Both buttons only dismiss. Each call inflates a new binding and dialog, so every tap of
        // the list button builds a fresh guide.
        guide.confirmButton.setDebouncedClickListener { dialog.dismiss() }
        guide.closeButton.setDebouncedClickListener { dialog.dismiss() }
        dialog.show()
    }

    companion object {
        /**
         * The activity reads no extras, so this plain explicit intent is all a caller needs.
         */
        fun intent(context: Context): Intent = Intent(context, DesktopWidgetActivity::class.java)
    }
}
