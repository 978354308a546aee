/*
 * Orders fasting plans in ascending order of their order field, using compareValues.
 */
package com.thin.app.fasting

private class PlanOrderComparator<T> : Comparator<FastingPlan> {

    override fun compare(o1: FastingPlan, o2: FastingPlan): Int {
        return compareValues(o1.order, o2.order)
    }
}
