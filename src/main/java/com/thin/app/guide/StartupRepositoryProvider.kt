/*
 * A factory function that returns a fresh StartupRepository on each invocation.
 */
package com.thin.app.guide

import com.thin.app.startup.StartupRepository

object StartupRepositoryProvider : () -> StartupRepository {
    override fun invoke(): StartupRepository = StartupRepository()
}
