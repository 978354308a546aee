/*
 * Builds the display-ready profile screen state from the signed-in session together with the
 * locally stored plan, its resolved daily targets and the chosen weight unit. The companion's from
 * reads the plan once, resolves targets from it, then formats each field into text, putting
 * placeholder strings in place of missing data so the screen never receives null except for the
 * avatar.
 */
package com.thin.app.mine

import androidx.annotation.DrawableRes
import com.thin.app.R
import com.thin.app.core.auth.UserSession
import com.thin.app.core.common.AppContext
import com.thin.app.plan.PlanStore
import com.thin.app.plan.PlanTargetStore
import com.thin.app.plan.PlanUi
import com.thin.app.weight.WeightUnitStore

data class MineUiState(
    val nickname: String,
    val userId: String,
    val avatarUrl: String?,
    val persistDays: String,
    val weight: String,
    val height: String,
    val planValue: String,
    val calorieTarget: Int,
    val waterTarget: Int,
    val stepsTarget: Int,
    val showVipBanner: Boolean,
    val isVip: Boolean,
    val vipExpireDate: String,
    @DrawableRes val vipBadgeRes: Int,
) {
    companion object {
        private const val EMPTY_VALUE = "--"
        private const val PLAN_EMPTY = "-/-"

        /**
         * The session may be null; every session-derived field then falls back to an empty string,
         * zero or a placeholder, while weight, plan name and targets still come from the stored
         * plan.
         */
        fun from(session: UserSession?): MineUiState {
            val context = AppContext.get()
            val plan = PlanStore.load(context)
            val resolved = PlanTargetStore.resolve(context, plan)
            val weightUnit = WeightUnitStore.load(context)
            val isVip = com.thin.app.core.auth.VipAccess.isVip(session)
            val expire = session?.vipEt?.trim().orEmpty()

            val nickname = session?.displayName.orEmpty()
            val userId = session?.userId.orEmpty()
            val avatar = session?.avatarUrl?.takeIf { it.isNotBlank() }
            // A missing or negative day count shows as "0", for example -3 becomes "0" and 12
            // becomes "12".
            val persistDays = (session?.persistDays ?: 0).coerceAtLeast(0).toString()
            // Weight appears only when a plan is stored, and the formatted number and the unit's
            // symbol string are joined with no space between them.
            val weight = plan?.let {
                val value = weightUnit.format(it.weightKg)
                val suffix = context.getString(weightUnit.symbolRes)
                "$value$suffix"
            } ?: EMPTY_VALUE
            // A height of zero or below counts as missing, so 0 gives "--" while 170 gives
            // "170cm".
            val height = session?.heightCm?.takeIf { it > 0 }?.let { "${it}cm" } ?: EMPTY_VALUE
            val planValue = plan?.let { context.getString(PlanUi.goalNameRes(it.goal)) } ?: PLAN_EMPTY

            // The expiry text is passed on only for VIP users and is otherwise empty, and the
            // upgrade banner stays visible for everyone except permanent members.
            return MineUiState(
                nickname = nickname,
                userId = userId,
                avatarUrl = avatar,
                persistDays = persistDays,
                weight = weight,
                height = height,
                planValue = planValue,
                calorieTarget = resolved.calorieKcal,
                waterTarget = resolved.waterMl,
                stepsTarget = resolved.steps,
                showVipBanner = !com.thin.app.core.auth.VipAccess.isPermanentVip(session),
                isVip = isVip,
                vipExpireDate = if (isVip) expire else "",
                vipBadgeRes = when {
                    // The permanent check must come before the ordinary VIP check, or permanent
                    // members would get the ordinary badge.
                    com.thin.app.core.auth.VipAccess.isPermanentVip(session) -> R.drawable.ic_vip_yjhy
                    isVip -> R.drawable.ic_vip_normal
                    else -> R.drawable.ic_vip_no_vip
                },
            )
        }
    }
}
