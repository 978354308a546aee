/*
 * Stateless singleton that creates a new SportRepository on every invoke.
 */
package com.thin.app.home

import com.thin.app.sport.SportRepository

private object LegacyHomeFragmentSportRepositoryFactory : () -> SportRepository {
    override fun invoke(): SportRepository = SportRepository()
}
