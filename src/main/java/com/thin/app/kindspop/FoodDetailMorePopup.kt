/*
 * Bottom sheet of actions for a food detail screen: save to library, download a sticker, or
 * cancel. Each action dismisses the popup first and then runs its callback.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener

class FoodDetailMorePopup(
    context: Context,
    private val onSaveLibrary: () -> Unit,
    private val onDownloadSticker: () -> Unit,
    private val showSaveLibrary: Boolean = true,
) : FoodResultBottomPopup(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_food_detail_more

    override fun onCreate() {
        super.onCreate()
        // This only hides the button. The click listener below is still attached, but a hidden
        // button cannot be tapped.
        findViewById<TextView>(R.id.saveLibraryButton).isVisible = showSaveLibrary
        findViewById<View>(R.id.saveLibraryButton).setDebouncedClickListener {
            dismiss()
            onSaveLibrary()
        }
        findViewById<View>(R.id.downloadStickerButton).setDebouncedClickListener {
            dismiss()
            onDownloadSticker()
        }
        findViewById<View>(R.id.cancelButton).setDebouncedClickListener { dismiss() }
    }
}
