/*
 * Supplies a new CalorieShareRepository on every invocation, so it can be passed wherever a plain
 * factory function is expected.
 */
package com.thin.app.home

import com.thin.app.calorieshare.CalorieShareRepository

private object CalorieShareRepositoryFactory : () -> CalorieShareRepository {
    override fun invoke(): CalorieShareRepository = CalorieShareRepository()
}
