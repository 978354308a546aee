/*
 * Drives recharge end to end against the test server: picking a plan, paying through Alipay,
 * WeChat and a wap page, and granting VIP. VIP comes only when the billing side reports the order
 * paid; a client success alone is not enough. Both tests create an account with guestWithConfig.
 * Helpers stand in for each outside party: the WeChat app's answer arrives through
 * WXPayEntryActivity, and the billing notice is a POST to pay/notify. The WeChat channel is used
 * only after a package named com.tencent.mm is installed. The server setting pay_wap is reset in a
 * finally block so that later tests see app orders again.
 */
package com.thin.app.recharge

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.lxj.xpopup.core.BasePopupView
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.core.auth.VipAccess
import com.thin.app.idleUntil
import com.thin.app.kindspop.text
import com.thin.app.kindspop.topPopup
import com.thin.app.mine.MineActivity
import com.thin.app.mine.MineFragment
import com.thin.app.plan.serverUser
import com.thin.app.guide.guestWithConfig
import com.thin.app.testServer
import com.thin.app.wxapi.WXPayEntryActivity
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(ThinTestRunner::class)
class RechargeJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Opens MineActivity and returns the MineFragment hosted in its container.
     */
    private fun mine(): MineFragment = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        .let { it.supportFragmentManager.findFragmentById(R.id.mineContainer) as MineFragment }

    /**
     * Registers the WeChat package name with the shadow package manager, so WeChat counts as
     * installed for the app.
     */
    private fun installWechat() = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })

    /** Taps pay (after the button's half-second debounce) and waits until the new order is settled. */
    private fun RechargeActivity.pay(): String {
        val before = testServer().lastOrderNo()
        Thread.sleep(510)
        binding.payButton.performClick()
        // A new order number on the server shows the tap reached the server; the wait is allowed
        // up to 20 seconds.
        assertTrue(idleUntil(20_000) { testServer().lastOrderNo() != before })
        return testServer().lastOrderNo()
    }

    /** WeChat hands its answer to the app's entry activity. */
    private fun wechatAnswers(code: Int) {
        // Packs a PayResp carrying only the error code into the extras that the entry activity
        // reads.
        val extras = Bundle().also { PayResp().apply { errCode = code }.toBundle(it) }
        Robolectric.buildActivity(WXPayEntryActivity::class.java, Intent(app, WXPayEntryActivity::class.java).putExtras(extras)).create()
    }

    /** The billing side reports the order paid (only tests do this). */
    private fun billingReportsPaid(orderNo: String) {
        // The base URL comes from a system property and must end in a slash, because the path is
        // appended directly.
        val connection = URL(System.getProperty("thin.api.baseUrl") + "pay/notify").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write("out_trade_no=$orderNo".toByteArray()) }
        // Anything other than HTTP 200 fails the test straight away.
        check(connection.responseCode == 200)
        connection.inputStream.close()
    }

    @Test
    fun unpaidPurchasesLeaveTheUserWithoutVip() {
        guestWithConfig()
        val mine = mine()
        mine.binding.vipRenewButton.performClick()
        // The renew button starts RechargeActivity; its intent is taken from the shadow and the
        // activity is built from it.
        val controller = Robolectric.buildActivity(RechargeActivity::class.java, shadowOf(mine.requireActivity()).nextStartedActivity).setup()
        val activity = controller.get()
        assertTrue(idleUntil { activity.binding.planList.adapter?.itemCount == 3 })
        // Three plans load, and the monthly one is selected before the user picks one.
        assertEquals("vip_month", activity.viewModel.uiState.value.selectedPlan?.goodsId)

        activity.pay() // Alipay, the default channel, answers unpaid
        assertTrue(idleUntil { !activity.viewModel.uiState.value.paying })

        installWechat()
        activity.binding.wechatPayRow.performClick()
        activity.pay()
        // The WeChat order hands off to the WeChat package, and the next started activity shows
        // it.
        assertTrue(idleUntil { shadowOf(app).nextStartedActivity?.component?.packageName == "com.tencent.mm" })
        wechatAnswers(BaseResp.ErrCode.ERR_OK) // WeChat says OK, but the billing side reported nothing
        // The app checks the order with the server after WeChat's answer, finds it unpaid, shows
        // the toast and ends the paying state.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "订单未支付" && !activity.viewModel.uiState.value.paying })

        testServer().config("pay_wap", "1") // the server answers a wap order: its own pay page, opened in the browser
        try {
            val order = activity.pay()
            assertTrue(idleUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == RechargePaymentWebActivity::class.java.name })
            val payPage = shadowOf(app).nextStartedActivity
            val url = testServer().baseUrl() + "pay/wap/" + order
            assertEquals(url, payPage.getStringExtra("url"))
            // The wap page is served by the server itself and includes the order number.
            assertTrue(URL(url).readText().contains(order))
            val web = Robolectric.buildActivity(RechargePaymentWebActivity::class.java, payPage).setup()
            // The web activity forwards the same URL as the data of a new activity, which is the
            // browser in this flow.
            assertEquals(url, shadowOf(app).nextStartedActivity.dataString)
            web.pause().stop().resume() // back from the browser, the page checks the order: unpaid
            assertTrue(idleUntil { web.get().isFinishing })
            // The result of the finished activity is handed back by hand through receiveResult.
            shadowOf(activity).receiveResult(payPage, shadowOf(web.get()).resultCode, null)
            web.pause().stop().destroy()
            assertTrue(idleUntil { !activity.viewModel.uiState.value.paying })
            // An unpaid wap order leaves the recharge screen open.
            assertFalse(activity.isFinishing)
        } finally {
            testServer().config("pay_wap", "0")
        }
        // The server and the app's local VIP state must both still say no.
        assertFalse(serverUser().vip())
        assertFalse(VipAccess.isVip())
        controller.pause().stop().destroy()
    }

    @Test
    fun aPurchaseTheBillingSideReportsPaidGrantsVipAndMineShowsTheExpiry() {
        guestWithConfig()
        installWechat()
        // The spaces around the goods id are trimmed before the year plan is matched.
        val controller = Robolectric.buildActivity(RechargeActivity::class.java, RechargeActivity.intent(app, " vip_year ")).setup()
        val activity = controller.get()
        assertTrue(idleUntil { activity.viewModel.uiState.value.selectedPlan?.goodsId == "vip_year" })
        activity.binding.wechatPayRow.performClick()
        val order = activity.pay()
        assertTrue(idleUntil { shadowOf(app).nextStartedActivity?.component?.packageName == "com.tencent.mm" })

        // The billing notice comes before WeChat's answer, so the app's check finds the order
        // paid.
        billingReportsPaid(order)
        wechatAnswers(BaseResp.ErrCode.ERR_OK)
        assertTrue(idleUntil { (activity.window.decorView as ViewGroup).children.any { it is BasePopupView } })
        assertTrue(VipAccess.isVip())
        // The top popup after purchase is the bind-phone prompt.
        assertEquals(activity.getString(R.string.recharge_bind_phone_title), activity.topPopup().text(R.id.titleText))
        controller.pause().stop().destroy()

        val mine = mine()
        assertTrue(idleUntil { mine.binding.vipExpireText.visibility == View.VISIBLE })
        // The expected text is built from the server's vipEt, epoch seconds, formatted in the
        // device's time zone.
        val expiry = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochSecond(serverUser().vipEt).atZone(ZoneId.systemDefault()))
        assertEquals(activity.getString(R.string.mine_vip_expire, expiry), mine.binding.vipExpireText.text.toString())
        assertEquals(activity.getString(R.string.mine_vip_badge_member), mine.binding.vipStatusText.text.toString())
    }
}
