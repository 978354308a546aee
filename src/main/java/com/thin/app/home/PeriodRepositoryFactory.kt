/*
 * Invoking the object, as PeriodRepositoryFactory(), builds a new PeriodRepository on every call.
 */
package com.thin.app.home

import com.thin.app.period.PeriodRepository

object PeriodRepositoryFactory {
    operator fun invoke(): PeriodRepository = PeriodRepository()
}
