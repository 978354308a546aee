/*
 * Supplies a newly constructed HomeRepository on every invoke, never reusing an instance.
 */
package com.thin.app.fasting

import com.thin.app.home.HomeRepository

private object WaterRepositoryProvider : Function0<HomeRepository> {
    override fun invoke(): HomeRepository {
        return HomeRepository()
    }
}
