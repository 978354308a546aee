/*
 * Shows a centred warning with two highlighted phrases, a tick box and a confirm button. The box
 * state lives in suppressNextTime, which each tap on the check row flips and redraws. Confirming
 * dismisses the popup and passes the current state to onAcknowledge, so the caller decides what a
 * ticked box means.
 */
package com.thin.app.kindspop

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lxj.xpopup.core.CenterPopupView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.takeaway.lockBackground
import com.thin.app.takeaway.lockDp

class TakeawayEnabledWarningPopup(
    private val activity: AppCompatActivity,
    private val onAcknowledge: (Boolean) -> Unit
) : CenterPopupView(activity) {
    /**
     * Starts false, so the box always opens unticked. It holds only this popup's state and is
     * passed on only when the popup is confirmed.
     */
    private var suppressNextTime = false

    override fun getImplLayoutId(): Int = R.layout.popup_takeaway_enabled_warning

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.takeawayEnabledWarningCard).background =
            lockBackground(Color.WHITE, lockDp(activity, 24))
        val content = findViewById<TextView>(R.id.takeawayEnabledWarningContent)
        val contentSpan = SpannableString("请勿手动关闭今日轻卡后台并开启所有权限，否则会导致外卖锁失效！")
        // Each phrase is found by its first match in the fixed text, and the span covers exactly
        // that phrase's length.
        listOf("请勿手动关闭", "开启所有权限").forEach { highlightText ->
            val start = contentSpan.indexOf(highlightText)
            contentSpan.setSpan(
                ForegroundColorSpan(0xFFFF5555.toInt()),
                start,
                start + highlightText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        content.text = contentSpan
        val checkIcon = findViewById<ImageView>(R.id.takeawayEnabledWarningCheck)
        val checkRow = findViewById<View>(R.id.takeawayEnabledWarningCheckRow)
        // Declared locally so it can capture checkIcon. It is called once for the starting state
        // and again after each toggle, which keeps the icon in step with the flag.
        fun renderCheck() {
            checkIcon.setImageResource(
                if (suppressNextTime) R.drawable.takeaway_reminder_checked
                else R.drawable.takeaway_reminder_unchecked
            )
        }
        renderCheck()
        checkRow.setDebouncedClickListener {
            suppressNextTime = !suppressNextTime
            renderCheck()
        }
        findViewById<TextView>(R.id.takeawayEnabledWarningConfirm).apply {
            background = lockBackground(0xFF85995D.toInt(), lockDp(activity, 29))
            setDebouncedClickListener {
                dismiss()
                // Dismissing first and then reporting the flag means the caller gets the final
                // choice. Closing the popup without confirming never calls onAcknowledge.
                onAcknowledge(suppressNextTime)
            }
        }
    }
}
