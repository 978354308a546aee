/*
 * Shows a menu of three weight units attached to an anchor view, highlights the unit already
 * selected, and reports a tapped unit through onSelected. A tap only records the unit and
 * dismisses. The callback runs from onDismiss once the popup closes, so dismissing without a tap
 * reports nothing.
 */
package com.thin.app.kindspop

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.animator.ScrollScaleAnimator
import com.lxj.xpopup.core.AttachPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.weight.WeightUnit

class WeightUnitMenuPopup(
    context: Context,
    private val selectedUnit: WeightUnit,
    private val onSelected: (WeightUnit) -> Unit,
) : AttachPopupView(context) {

    private var pendingUnit: WeightUnit? = null

    override fun getImplLayoutId(): Int = R.layout.popup_weight_unit_menu

    override fun getPopupAnimator(): PopupAnimator {
        return ScrollScaleAnimator(
            getPopupContentView(),
            getAnimationDuration(),
            PopupAnimation.ScrollAlphaFromTop,
        )
    }

    override fun onCreate() {
        super.onCreate()
        bind(R.id.unitJin, WeightUnit.JIN)
        bind(R.id.unitKilogram, WeightUnit.KILOGRAM)
        bind(R.id.unitPound, WeightUnit.POUND)
    }

    private fun bind(viewId: Int, unit: WeightUnit) {
        val view = findViewById<TextView>(viewId)
        view.setText(unit.labelRes)
        // Resource 0 removes any background, so only the selected unit is highlighted.
        view.setBackgroundResource(if (unit == selectedUnit) R.drawable.bg_weight_unit_menu_selected else 0)
        view.setDebouncedClickListener {
            pendingUnit = unit
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Cleared after use so that a later dismiss cannot repeat the callback.
        pendingUnit?.let(onSelected)
        pendingUnit = null
    }
}
