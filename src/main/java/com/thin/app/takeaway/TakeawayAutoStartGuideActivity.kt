/*
 * Shows a scrolling, step-by-step guide to granting auto-start permission and sends the user to a
 * manufacturer's auto-start screen. onCreate builds the whole view tree in code: a header row, a
 * scroll area of cards built by stepCard, and a bottom button that calls openAutoStartSettings.
 * Launching a settings screen raises waitingForSettingsReturn. The next onResume clears it and
 * shows a confirmation popup. That popup either retries the launch or records the confirmation in
 * TakeawayLockStore and closes the screen.
 */
package com.thin.app.takeaway

import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.thin.app.R
import com.thin.app.kindspop.ShowPopUtils

import java.util.Locale

class TakeawayAutoStartGuideActivity : AppCompatActivity() {
    /**
     * Raised only after a settings screen actually started, so the popup appears once per trip to
     * settings and never on the first resume after onCreate.
     */
    private var waitingForSettingsReturn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = 0xFFF7F7F7.toInt()
        window.navigationBarColor = 0xFFFFFFFF.toInt()
        // The light-bar flags request dark system icons, which suit the pale bar colours set just
        // above.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        val root = lockColumn().apply {
            setBackgroundColor(0xFFF7F7F7.toInt())
            setPadding(lockDp(18), 0, lockDp(18), lockDp(14))
        }
        root.addView(lockRow().apply {
            addView(lockText("‹", 32f, 0xFF85995D.toInt()).apply {
                gravity = Gravity.CENTER
                contentDescription = "返回"
                setOnClickListener { finish() }
            }, LinearLayout.LayoutParams(lockDp(44), lockDp(58)))
            addView(lockText("自启动设置教程", 17f, bold = true).apply {
                gravity = Gravity.CENTER
            }, LinearLayout.LayoutParams(0, lockDp(58), 1f))
            // This empty 44dp view mirrors the 44dp back button, so the weighted title stays
            // centred in the row.
            addView(View(this@TakeawayAutoStartGuideActivity), LinearLayout.LayoutParams(lockDp(44), 1))
        })
        val content = lockColumn().apply {
            setPadding(lockDp(2), 0, lockDp(2), lockDp(16))
            addView(lockText(
                "• 自启动权限直接决定应用锁能否长期稳定工作\n" +
                    "• 应用一旦被系统清理就无法自动恢复，导致外卖锁失效",
                12f
            ).apply {
                setLineSpacing(0f, 1.25f)
                setPadding(lockDp(2), 0, lockDp(2), lockDp(12))
            })
            addView(stepCard("第一步：打开设置，搜索自启动", R.drawable.takeaway_autostart_step1, "打开设置，搜索自启动"))
            addView(stepCard("第二步：进入应用启动管理，搜索今日轻卡", R.drawable.takeaway_autostart_step2, "在应用启动管理中开启今日轻卡"))
            addView(stepCard("第三步：关闭自动管理", R.drawable.takeaway_autostart_step3, "关闭今日轻卡自动管理"))
            addView(stepCard("第四步：在手动管理弹窗中，打开允许自启动、允许关联启动、允许后台活动", R.drawable.takeaway_autostart_step4, "开启三项手动管理权限"))
        }
        root.addView(ScrollView(this).apply {
            isFillViewport = true
            addView(content)
        }, LinearLayout.LayoutParams(-1, 0, 1f))
        root.addView(lockButton("去设置") { openAutoStartSettings() }.apply {
            layoutParams = LinearLayout.LayoutParams(-1, lockDp(52)).apply { topMargin = lockDp(8) }
        })
        setContentView(root)
    }

    override fun onResume() {
        super.onResume()
        if (waitingForSettingsReturn) {
            // The flag is cleared before the popup is shown, so later resumes without a new
            // settings launch show nothing.
            waitingForSettingsReturn = false
            showManualConfirmation()
        }
    }

    private fun stepCard(title: String, imageRes: Int, contentDescription: String): LinearLayout {
        return lockColumn().apply {
            background = lockBackground(0xFFFFFFFF.toInt(), lockDp(16))
            setPadding(lockDp(14), lockDp(14), lockDp(14), lockDp(14))
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and the bottom margin spaces
            // consecutive cards apart.
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                bottomMargin = lockDp(12)
            }
            addView(highlightTitle(title).apply {
                setLineSpacing(0f, 1.12f)
            })
            addView(ImageView(this@TakeawayAutoStartGuideActivity).apply {
                setImageResource(imageRes)
                // adjustViewBounds keeps the screenshot's aspect ratio while it stretches to the
                // card's width.
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_CENTER
                this.contentDescription = contentDescription
            }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = lockDp(10) })
        }
    }

    private fun highlightTitle(value: String): TextView {
        return lockText(value, 13f, bold = true).apply {
            text = SpannableString(value).apply {
                listOf("打开设置", "搜索自启动", "应用启动管理", "今日轻卡", "自动管理", "允许自启动", "允许关联启动", "允许后台活动").forEach { keyword ->
                    var start = value.indexOf(keyword)
                    while (start >= 0) {
                        setSpan(
                            ForegroundColorSpan(0xFFFF5555.toInt()),
                            start,
                            start + keyword.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        start = value.indexOf(keyword, start + keyword.length)
                    }
                }
            }
        }
    }

    private fun openAutoStartSettings() {
        // Lowercasing with Locale.ROOT keeps the substring checks below independent of the device
        // language.
        val brand = Build.MANUFACTURER.lowercase(Locale.ROOT)
        // Vendor-specific auto-start screens; falls back to the system settings screen
        val primary = when {
            brand.contains("xiaomi") || brand.contains("redmi") -> listOf(
                ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
            )
            brand.contains("huawei") || brand.contains("honor") -> listOf(
                ComponentName("com.android.settings", "com.android.settings.Settings\$AppAndNotificationDashboardActivity")
            )
            brand.contains("oppo") || brand.contains("realme") -> listOf(
                ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")
            )
            brand.contains("vivo") -> listOf(
                ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
            )
            else -> emptyList()
        }
        // Each candidate becomes an explicit-component intent that carries this app's package name
        // under three different extra keys.
        val agents = primary.map { component ->
            Intent().setComponent(component)
                .putExtra("extra_pkgname", packageName)
                .putExtra("package_name", packageName)
                .putExtra("pkg_name", packageName)
        }
        // any stops at the first start that does not throw, so a later component is tried only
        // when an earlier one fails. If all of them fail, or the manufacturer matched nothing, the
        // general settings screen is tried.
        val opened = agents.any { intent -> runCatching { startActivity(intent) }.isSuccess } ||
            runCatching { startActivity(Intent(Settings.ACTION_SETTINGS)) }.isSuccess
        // If every start failed, the flag stays false and returning to this screen shows no popup.
        if (opened) waitingForSettingsReturn = true
    }

    private fun showManualConfirmation() {
        // The first callback relaunches settings and re-arms the flag. The second records the
        // confirmation and then finishes the guide.
        ShowPopUtils.showTakeawayAutoStartConfirm(
            this,
            { openAutoStartSettings() },
            {
                TakeawayLockStore(this).autoStartConfirmed = true
                finish()
            }
        )
    }
}
