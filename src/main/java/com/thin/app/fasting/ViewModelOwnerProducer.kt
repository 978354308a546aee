/*
 * Wraps an owner producer, forwarding invoke to it through class delegation.
 */
package com.thin.app.fasting

import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelOwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : Function0<ViewModelStoreOwner> by ownerProducer
