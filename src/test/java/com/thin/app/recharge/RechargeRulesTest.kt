/*
 * Checks how recharge plans and payment orders are read. A real RechargePlanAdapter is laid out
 * inside a popup host, and the test reads each card's price, per-day, saving and badge texts.
 * PayOrderResult extracts a WeChat order, an Alipay order string or a wap URL according to its pay
 * type and data shape. Cards are measured 1080 by 6000 px so that all four are laid out as
 * children and can be read by index.
 */
package com.thin.app.recharge

import android.widget.FrameLayout
import android.widget.TextView
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.kindspop.popupHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(ThinTestRunner::class)
class RechargeRulesTest {
    @Test
    fun planCardsShowThePerDayPriceAndTheSaving() {
        val host = popupHost()
        // Builds a price map for the Alipay channel only, holding an amount and a discount.
        val alipay = { amount: String, discount: String -> mapOf("alipay" to VipPaymentPrice(amount, discount)) }
        val plans = listOf(
            VipPlanItem(id = "1", title = "月度会员", money = "30", paymentPrices = alipay("30", "0")),
            VipPlanItem(id = "2", title = "季度会员", money = "68", originalPrice = "90"),
            VipPlanItem(id = "3", title = "年度会员", money = "128", desc7 = "每天0.35元", paymentPrices = alipay("98", "30")),
            VipPlanItem(id = "4", title = "永久会员", money = "198", vipType = "9999", discountPrice = "300"),
        )
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host) }
        host.setContentView(FrameLayout(host).apply { addView(list, 1080, 6000) })
        // The third plan is selected and Alipay is the channel, so Alipay prices apply where they
        // exist.
        list.adapter = RechargePlanAdapter {}.apply { submitList(plans, plans[2], RechargePayType.ALIPAY) }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        // Reads one text of a card, with hidden views read as "".
        fun card(i: Int, id: Int) = list.getChildAt(i).findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

        // The year card shows the Alipay amount 98 instead of its money 128; the permanent plan
        // has no period suffix.
        assertEquals(listOf("¥ 30.00/月", "¥ 68.00/季", "¥ 98.00/年", "¥ 198.00"), (0..3).map { card(it, R.id.priceText) })
        // A promo price replaces the server's daily text; a permanent plan has none.
        assertEquals(listOf("¥1.00 per day", "¥0.76 per day", "¥0.27 per day", ""), (0..3).map { card(it, R.id.dailyText) })
        // Savings come from different fields: 90 − 68 for the quarter, the channel discount 30 for
        // the year and discountPrice for the permanent plan; a zero discount hides the text.
        assertEquals(listOf("", "Save ¥22", "Save ¥30", "Save ¥300"), (0..3).map { card(it, R.id.saveText) })
        // Only the third card, which is both selected and discounted on the channel, shows the
        // badge.
        assertEquals(listOf("", "", host.getString(R.string.recharge_limited_offer), ""), (0..3).map { card(it, R.id.badgeText) })
    }

    @Test
    fun ordersAreReadPerChannel() {
        val wechatJson = """{"appid":"wx1","partnerid":"p","prepayid":"pre","noncestr":"n","timestamp":"1","sign":"s"}"""
        // The WeChat order is read from a JSON object; packageValue is the fixed "Sign=WXPay"
        // rather than a field of the data.
        val fromObject = PayOrderResult("T1", "app", JsonParser.parseString(wechatJson)).wechatOrderOrNull()!!
        assertEquals(listOf("wx1", "pre", "Sign=WXPay", "n", "1"), listOf(fromObject.appId, fromObject.prepayId, fromObject.packageValue, fromObject.nonce, fromObject.timestamp))
        // The same JSON sent as a string yields an equal order.
        assertEquals(fromObject, PayOrderResult("T1", "app", JsonPrimitive(wechatJson)).wechatOrderOrNull())
        // An object that lacks the other required fields gives null, not a partly filled order.
        assertNull(PayOrderResult("T1", "app", JsonParser.parseString("""{"appid":"wx1"}""")).wechatOrderOrNull())

        // An Alipay order string is trimmed, and JSON object data is not accepted for it.
        assertEquals("app_id=1&sign=2", PayOrderResult("T1", "app", JsonPrimitive(" app_id=1&sign=2 ")).alipayOrderInfoOrNull())
        assertNull(PayOrderResult("T1", "app", JsonParser.parseString(wechatJson)).alipayOrderInfoOrNull())

        // The pay type is matched after trimming and without regard to case.
        assertEquals("weixin://wxpay/1", PayOrderResult("T1", " WAP ", JsonPrimitive("weixin://wxpay/1")).wapPaymentUrlOrNull())
        assertNull(PayOrderResult("T1", "app", JsonPrimitive("https://pay.example/1")).wapPaymentUrlOrNull())
        // Even with a wap type, this URL is rejected while the weixin one above is accepted.
        assertNull(PayOrderResult("T1", "wap", JsonPrimitive("alipay://pay")).wapPaymentUrlOrNull())
    }
}
