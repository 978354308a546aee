/*
 * Pops up a guide with two styled step labels and a button that closes the popup and then runs
 * onSettings. It reuses FoodResultBottomPopup's behaviour and only supplies its layout and view
 * setup, which runs in onCreate once the layout exists.
 */
package com.thin.app.kindspop

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.takeaway.lockBackground
import com.thin.app.takeaway.lockDp

class TakeawayAccessibilityPopup(
    private val activity: AppCompatActivity,
    private val onSettings: () -> Unit
) : FoodResultBottomPopup(activity) {
    override fun getImplLayoutId(): Int = R.layout.popup_takeaway_accessibility

    override fun onCreate() {
        super.onCreate()
        // Both step labels get the same fill colour and the same lockDp(activity, 11) value from
        // lockBackground.
        findViewById<TextView>(R.id.takeawayAccessibilityStepOne).background =
            lockBackground(0xFFE9F0D9.toInt(), lockDp(activity, 11))
        findViewById<TextView>(R.id.takeawayAccessibilityStepTwo).background =
            lockBackground(0xFFE9F0D9.toInt(), lockDp(activity, 11))
        findViewById<TextView>(R.id.takeawayAccessibilityStepOneText).text = SpannableString("点击无障碍，下拉选择已安装的服务").apply {
            // The end index is exclusive, so only the characters at indices 2, 3 and 4 of the
            // fixed text get the accent colour.
            setSpan(ForegroundColorSpan(0xFF82955A.toInt()), 2, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<TextView>(R.id.takeawayAccessibilitySettings).apply {
            background = lockBackground(0xFF85995D.toInt(), lockDp(activity, 16))
            setDebouncedClickListener {
                // The popup is dismissed before onSettings runs, so the callback starts with the
                // popup already closing.
                dismiss()
                onSettings()
            }
        }
    }
}
