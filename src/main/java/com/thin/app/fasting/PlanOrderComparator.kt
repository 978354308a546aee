/*
 * Orders fasting plans in ascending order of their order field, using compareValues.
 */
package com.thin.app.fasting

private class PlanOrderComparator<T> : Comparator<FastingPlan> {

    override fun compare(o1: FastingPlan, o2: FastingPlan): Int {
        val a = o1
        val b = o2
        return compareValues(a.order, b.order)
    }
}
