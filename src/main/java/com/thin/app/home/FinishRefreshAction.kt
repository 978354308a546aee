/*
 * Callable that finishes the homeRefresh layout's refresh, getting the binding through the
 * supplied function on each call instead of holding one.
 */
package com.thin.app.home

import com.thin.app.databinding.FragmentHomeBinding

class FinishRefreshAction(
    private val binding: () -> FragmentHomeBinding
) : () -> Unit {
    override fun invoke() {
        binding().homeRefresh.finishRefresh()
    }
}
