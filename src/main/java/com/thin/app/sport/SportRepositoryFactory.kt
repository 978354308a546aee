/*
 * Stateless factory that returns a new SportRepository on every call.
 */
package com.thin.app.sport

internal object SportRepositoryFactory : () -> SportRepository {
    override fun invoke(): SportRepository {
        return SportRepository()
    }
}
