/*
 * Supplies the captured fragment itself whenever the producer is invoked.
 */
package com.thin.app.fasting

import androidx.fragment.app.Fragment

private class FragmentOwnerProducer(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
