/*
 * Handles VIP-required signals: text recognition opens the recharge screen once without animation,
 * while other modes stop the recognizing effect and show the VIP overlay.
 */
package com.thin.app.camera

import android.view.View

import com.thin.app.recharge.RechargeActivity

import kotlinx.coroutines.flow.FlowCollector

internal class VipRequiredCollector(
    private val activity: FoodRecognizeActivity,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        if (activity.isTextRecognition()) {
            // leavingForRecharge stays true, so later signals never start a second recharge
            // screen.
            if (activity.leavingForRecharge) return
            activity.leavingForRecharge = true
            RechargeActivity.start(activity)
            activity.overridePendingTransition(0, 0)
            return
        }
        // awaitingVip makes RecognizingEffectStarter return early, so the ring is not restarted.
        activity.awaitingVip = true
        activity.recognizingEffectGeneration++
        activity.binding.recognizingFoodImage.animate().cancel()
        activity.binding.recognizingRing.stopScanning()
        activity.binding.recognizingRing.visibility = View.INVISIBLE
        activity.binding.recognizingTip.visibility = View.GONE
        activity.binding.vipActions.root.visibility = View.VISIBLE
        activity.binding.vipActions.root.bringToFront()
    }
}
