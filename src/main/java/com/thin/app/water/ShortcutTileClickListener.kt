/*
 * Wraps a no-argument action as a view click handler that ignores the view.
 */
package com.thin.app.water

import android.view.View

internal class ShortcutTileClickListener(
    private val onClick: () -> Unit,
) : (View) -> Unit {
    override fun invoke(view: View) = onClick()
}
