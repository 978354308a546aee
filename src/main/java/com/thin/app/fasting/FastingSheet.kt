/*
 * A bottom popup whose title and primary text come from string resource ids, whose close button
 * dismisses it, and whose other content is filled by the caller's bindContent lambda.
 */
package com.thin.app.fasting

import android.content.Context
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.databinding.PopupFastingSheetBinding
import com.thin.app.kindspop.FoodResultBottomPopup

class FastingSheet(
    context: Context,
    private val title: Int,
    private val primaryText: Int,
    private val bindContent: FastingSheet.(PopupFastingSheetBinding) -> Unit
) : FoodResultBottomPopup(context) {
    override fun getImplLayoutId(): Int = R.layout.popup_fasting_sheet

    override fun onCreate() {
        super.onCreate()
        // Binds to the first child of bottomPopupContainer, which must be the inflated
        // popup_fasting_sheet layout.
        val root = PopupFastingSheetBinding.bind(bottomPopupContainer.getChildAt(0))
        root.sheetTitle.setText(title)
        root.sheetPrimary.setText(primaryText)
        root.sheetClose.setDebouncedClickListener { dismiss() }
        // Runs last with the sheet as receiver, so the lambda can replace the texts set above or
        // call dismiss.
        bindContent(root)
    }
}
