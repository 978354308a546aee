/*
 * Clears the shared feedback-open flag when a water feedback dialog detaches, which lets the
 * feedback observer show the next queued item.
 */
package com.thin.app.water

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.flow.MutableStateFlow

internal class WaterFeedbackFragmentCallbacks(
    private val feedbackOpen: MutableStateFlow<Boolean>,
) : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentDetached(manager: FragmentManager, fragment: Fragment) {
        // Fragments of other types leave the flag unchanged.
        if (fragment is WaterFeedbackDialog) feedbackOpen.value = false
    }
}
