/*
 * Binds a calorie-share friend by code. On success, the overview is stored on the fragment and in
 * the local cache, and the friend view is drawn. A widget refresh is then requested and a
 * confirmation is toasted. On failure, only the server's message is shown.
 */
package com.thin.app.home

import com.thin.app.R
import com.thin.app.calorieshare.CalorieShareCache
import com.thin.app.core.common.toast
import com.thin.app.core.network.NetworkResult
import com.thin.app.widget.CalorieShareWidgetUpdater

internal suspend fun LegacyHomeFragment.bindCalorieShare(friendCode: String) {
    when (val result = calorieShareRepository.bind(friendCode)) {
        is NetworkResult.Success -> {
            val overview = result.data
            calorieShareOverview = overview
            CalorieShareCache.saveOverview(requireContext(), overview)
            renderCalorieShareFriend(overview)
            CalorieShareWidgetUpdater.requestRefresh(requireContext())
            requireContext().toast(getString(R.string.calorie_share_bind_success))
            // Runs last, after the refresh request and the toast.
            showCalorieShareWidgetIntro()
        }
        is NetworkResult.Failure -> requireContext().toast(result.message)
    }
}
