/*
 * Callable that stops the fragment's pull-to-refresh indicator when it is invoked.
 */
package com.thin.app.home

private class FinishRefreshAction(
    private val fragment: LegacyHomeFragment
) : () -> Unit {
    override fun invoke() {
        fragment.binding.homeRefresh.finishRefresh()
    }
}
