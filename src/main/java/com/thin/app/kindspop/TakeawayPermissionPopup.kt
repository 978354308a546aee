/*
 * Shows a bottom popup with three permission rows: the accessibility service, auto-start and the
 * battery-optimization exemption. Each row shows whether its permission is granted; an ungranted
 * row dismisses the popup and runs its callback when tapped. All three states are read once in
 * onCreate, so a change made while the popup is open does not show until it is created again.
 */
package com.thin.app.kindspop

import android.os.PowerManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.takeaway.TakeawayAccessibilityService
import com.thin.app.takeaway.TakeawayLockStore
import com.thin.app.takeaway.lockBackground
import com.thin.app.takeaway.lockDp

class TakeawayPermissionPopup(
    private val activity: AppCompatActivity,
    private val onAccessibility: () -> Unit,
    private val onAutoStart: () -> Unit,
    private val onBattery: () -> Unit,
) : FoodResultBottomPopup(activity) {
    override fun getImplLayoutId(): Int = R.layout.popup_takeaway_permissions

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.takeawayPermissionPanel)
            .setBackgroundResource(R.drawable.bg_takeaway_guide_popup)
        findViewById<View>(R.id.takeawayPermissionClose)
            .apply {
                background = lockBackground(0xFFF8D0E3.toInt(), lockDp(activity, 22))
                setDebouncedClickListener { dismiss() }
            }
        bindRow(
            R.id.takeawayAccessibilityRow,
            R.id.takeawayAccessibilityAction,
            TakeawayAccessibilityService.enabled(activity),
            onAccessibility,
        )
        bindRow(
            R.id.takeawayAutoStartRow,
            R.id.takeawayAutoStartAction,
            TakeawayLockStore(activity).autoStartConfirmed,
            onAutoStart,
        )
        val powerManager = activity.getSystemService(PowerManager::class.java)
        bindRow(
            R.id.takeawayBatteryRow,
            R.id.takeawayBatteryAction,
            powerManager.isIgnoringBatteryOptimizations(activity.packageName),
            onBattery,
        )
    }

    /**
     * Styles one row as a white card with a light border and sets its action label. The enabled
     * value is captured when the row is bound, so the tap behavior stays fixed for as long as the
     * popup lives.
     */
    private fun bindRow(rowId: Int, actionId: Int, enabled: Boolean, action: () -> Unit) {
        val row = findViewById<LinearLayout>(rowId)
        row.background = lockBackground(0xFFFFFFFF.toInt(), lockDp(activity, 15)).apply {
            setStroke(lockDp(activity, 1), 0xFFE8E8E8.toInt())
        }
        row.setDebouncedClickListener {
            // Tapping a row that is already granted does nothing. Otherwise the popup closes
            // before the callback runs.
            if (!enabled) {
                dismiss()
                action()
            }
        }
        findViewById<TextView>(actionId).apply {
            text = if (enabled) "已开启" else "去设置"
            setTextColor(0xFFFFFFFF.toInt())
            // A grey label marks a granted row, and the green accent marks one that still needs
            // action.
            background = lockBackground(
                if (enabled) 0xFFB9B9B9.toInt() else 0xFF85995D.toInt(),
                lockDp(activity, 13),
            )
        }
    }
}
