/*
 * Shows VIP recharge plans as selectable cards in a RecyclerView and prices each card for the
 * current payment type. submitList replaces the plans, picks the highlighted row and stores the
 * pay type, then redraws every row. Each VH.bind reads that shared adapter state to work out the
 * price, the per-day price, the savings and the badge. A tap hands the plan to onPlanSelected but
 * does not move the highlight: the highlight changes only when the caller calls submitList again.
 */
package com.thin.app.recharge

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.databinding.ItemRechargePlanBinding
import java.math.BigDecimal
import java.util.Locale

class RechargePlanAdapter(
    private val onPlanSelected: (VipPlanItem) -> Unit
) : RecyclerView.Adapter<RechargePlanAdapter.VH>() {

    private var items: List<VipPlanItem> = emptyList()
    /**
     * Index of the highlighted plan; it is NO_POSITION only when the list is empty.
     */
    private var selectedPosition: Int = RecyclerView.NO_POSITION
    /**
     * Read by every holder through paymentPriceFor, so a change to it needs a full rebind, which
     * submitList does.
     */
    private var payType: RechargePayType = RechargePayType.ALIPAY

    fun submitList(plans: List<VipPlanItem>, selected: VipPlanItem?, payType: RechargePayType) {
        val newSelectedPosition = when {
            plans.isEmpty() -> RecyclerView.NO_POSITION
            // Matches on goodsId, not object equality; a selection missing from the new list falls
            // back to the first row.
            selected != null -> plans.indexOfFirst { it.goodsId == selected.goodsId }.takeIf { it >= 0 } ?: 0
            else -> 0
        }
        // Skips the redraw when nothing changed; the list comparison is structural through ==.
        if (items == plans && selectedPosition == newSelectedPosition && this.payType == payType) {
            return
        }
        items = plans
        selectedPosition = newSelectedPosition
        this.payType = payType
        // A full refresh is used because the selection and the pay type can change how every row
        // looks, not just one.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemRechargePlanBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(items[position], position == selectedPosition)
    }

    override fun getItemCount(): Int = items.size

    inner class VH(private val binding: ItemRechargePlanBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: VipPlanItem, selected: Boolean) {
            val context = binding.root.context
            val paymentPrice = item.paymentPriceFor(payType)
            val payableAmount = paymentPrice?.payableAmount
            // Prefers the pay-type payable amount as a plain string and falls back to the raw
            // money text.
            val displayPrice = payableAmount?.toPlainString() ?: item.money
            // The server's daily text only applies when the payable amount equals the listed price
            val hasPromo = payableAmount != null && toMoneyOrNull(item.money)?.compareTo(payableAmount) != 0
            binding.planBg.setImageResource(
                if (selected) R.drawable.ic_select_taocan_bg else R.drawable.ic_unselect_taocan_bg
            )
            binding.titleText.text = item.title
            binding.sloganText.text = item.displaySlogan.ifBlank {
                context.getString(R.string.recharge_plan_slogan_default)
            }
            binding.priceText.text = formatPrice(item, displayPrice)
            // The computed per-day price is used when the server text is absent, blank or
            // suppressed by a promo.
            val dailyText =
                item.displayDailyText
                    ?.takeUnless { hasPromo }
                    .orEmpty()
                    .ifBlank { formatDailyPrice(item, displayPrice) ?: "" }
            // INVISIBLE keeps the row's space so cards keep one height; placeholder text still
            // fills the view.
            binding.dailyText.visibility = if (dailyText.isBlank()) View.INVISIBLE else View.VISIBLE
            binding.dailyText.text = dailyText.ifBlank { context.getString(R.string.recharge_daily_placeholder) }
            binding.dailyText.setBackgroundResource(
                if (selected) R.drawable.bg_recharge_daily_pill_selected else R.drawable.bg_recharge_daily_pill
            )

            // A discount from the pay-type price wins; otherwise the plan's own price fields
            // decide.
            val saveAmount = paymentPrice?.discountAmount ?: legacySaveAmount(item)
            val saveText = formatSaveAmount(saveAmount)
            binding.saveText.visibility = if (saveText.isNullOrBlank()) View.INVISIBLE else View.VISIBLE
            binding.saveText.text = saveText ?: context.getString(R.string.recharge_save_placeholder)
            val badge = when {
                // Any positive saving replaces the titleImg badge with the limited-offer text.
                saveAmount.signum() > 0 -> context.getString(R.string.recharge_limited_offer)
                else -> item.titleImg.trim()
            }
            // The badge shows only on the selected card.
            binding.badgeText.visibility = if (selected && badge.isNotBlank()) View.VISIBLE else View.INVISIBLE
            binding.badgeText.text = badge.ifBlank { context.getString(R.string.recharge_limited_offer) }
            applyColors(selected)

            // The position is read at click time because the holder may be rebound to another row;
            // it is NO_POSITION while the item is being removed.
            binding.root.setDebouncedClickListener {
                val pos = bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setDebouncedClickListener
                onPlanSelected(items[pos])
            }
        }

        private fun applyColors(selected: Boolean) {
            val context = binding.root.context
            val titleColor = ContextCompat.getColor(
                context,
                if (selected) R.color.recharge_plan_selected_text else R.color.home_text_primary
            )
            val sloganColor = ContextCompat.getColor(
                context,
                if (selected) R.color.recharge_plan_selected_slogan else R.color.recharge_plan_slogan
            )
            val dailyColor = ContextCompat.getColor(
                context,
                if (selected) R.color.brand_on_primary else R.color.recharge_daily_text
            )
            binding.titleText.setTextColor(titleColor)
            binding.sloganText.setTextColor(sloganColor)
            binding.priceText.setTextColor(titleColor)
            binding.dailyText.setTextColor(dailyColor)
            binding.saveText.setTextColor(titleColor)
        }

        private fun formatPrice(item: VipPlanItem, amount: String): CharSequence {
            val displayAmount = normalizeMoney(amount)
            val unitSuffix = resolveUnitSuffix(item)
            val text = "¥ $displayAmount$unitSuffix"
            val spannable = SpannableString(text)
            // The amount follows the two-character prefix, so for "¥ 30.00/月" amountStart is 2 and
            // amountEnd is 7.
            val amountStart = text.indexOf(displayAmount)
            val amountEnd = amountStart + displayAmount.length
            val unitStart = if (unitSuffix.isBlank()) -1 else amountEnd
            spannable.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(
                RelativeSizeSpan(1.0f),
                amountStart,
                amountEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Shrinks only the "¥ " prefix; the bold span above already covers the whole text.
            spannable.setSpan(
                RelativeSizeSpan(0.5833333f),
                0,
                amountStart,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            if (unitStart >= 0) {
                spannable.setSpan(
                    RelativeSizeSpan(0.45833334f),
                    unitStart,
                    text.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannable
        }

        private fun resolveUnitSuffix(item: VipPlanItem): String {
            // A server suffix is used exactly as given, without adding a slash.
            item.displayPriceSuffix?.takeIf { it.isNotBlank() }?.let { return it }
            val unit = resolveUnit(item)
            return if (unit.isBlank()) "" else "/$unit"
        }

        private fun formatDailyPrice(item: VipPlanItem, amount: String): String? {
            // A price that is zero, negative or unparseable gives null, so no per-day text
            // appears. Example: 68 on a quarterly plan gives 68 / 90 = 0.755…, shown as "0.76".
            val price = toMoneyOrNull(amount)?.takeIf { it.signum() > 0 }
            val days = resolveDays(item) ?: return null
            val daily = price ?: return null
            return binding.root.context.getString(
                R.string.recharge_daily_price,
                String.format(Locale.CHINA, "%.2f", daily.toDouble() / days)
            )
        }

        private fun formatSaveAmount(amount: java.math.BigDecimal): String? {
            // Zero or negative savings return null, which hides the save text.
            if (amount.signum() <= 0) return null
            return binding.root.context.getString(
                R.string.recharge_save_amount,
                amount.stripTrailingZeros().toPlainString()
            )
        }

        private fun legacySaveAmount(item: VipPlanItem): java.math.BigDecimal {
            val discount = toMoneyOrNull(item.discountPrice)
            // An explicit discountPrice wins. Otherwise the saving is original minus money,
            // floored at zero, and unparseable fields count as zero: original "" with money "30"
            // gives -30, then 0.
            if (discount != null && discount.signum() > 0) return discount
            val original = toMoneyOrNull(item.originalPrice) ?: java.math.BigDecimal.ZERO
            val current = toMoneyOrNull(item.money) ?: java.math.BigDecimal.ZERO
            return (original - current).max(java.math.BigDecimal.ZERO)
        }

        private fun normalizeMoney(raw: String): String {
            val value = raw.trim().removePrefix("¥").removePrefix("￥").trim()
            // Text that is not a number comes back with only the yuan sign stripped; numbers get
            // two decimals, so "¥30" becomes "30.00".
            val number = value.toBigDecimalOrNull() ?: return value
            return String.format(Locale.CHINA, "%.2f", number)
        }

        private fun resolveUnit(item: VipPlanItem): String {
            // Order of checks: the isPermanent flag, then the comboType codes, then keywords in
            // the title.
            if (item.isPermanent) return ""
            return when (item.comboType.trim().lowercase(Locale.ROOT)) {
                "2", "lifetime", "forever", "permanent" -> ""
                "1", "week", "weekly" -> "周"
                else -> item.title.let {
                    // Keywords are checked in order, so a title containing both 周 and 月 yields 周.
                    when {
                        it.contains("周") -> "周"
                        it.contains("年") || it.contains("年卡") -> "年"
                        it.contains("月") -> "月"
                        it.contains("季") -> "季"
                        else -> ""
                    }
                }
            }
        }

        private fun resolveDays(item: VipPlanItem): Int? {
            // Null days means no per-day price, so permanent plans never show one.
            if (item.isPermanent) return null
            return when (item.comboType.trim().lowercase(Locale.ROOT)) {
                "2", "lifetime", "forever", "permanent" -> null
                "1", "week", "weekly" -> 7
                else -> when {
                    item.title.contains("周") -> 7
                    item.title.contains("年") || item.title.contains("年卡") -> 365
                    // 季 is checked before 月 here, unlike in resolveUnit, so a title with both gets
                    // 90 days but the unit 月.
                    item.title.contains("季") -> 90
                    item.title.contains("月") -> 30
                    else -> null
                }
            }
        }
    }
}

/**
 * Used by both the adapter and the holder. It strips a half-width or full-width yuan sign and the
 * spaces around it, and returns null for text that is not a number.
 */
private fun toMoneyOrNull(value: String): java.math.BigDecimal? {
    return value.trim().removePrefix("¥").removePrefix("￥").trim().toBigDecimalOrNull()
}
