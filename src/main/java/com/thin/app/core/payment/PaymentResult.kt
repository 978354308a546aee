/*
 * Outcomes of a payment attempt, each tagged with its channel; Success and Pending may carry the
 * raw SDK string, and Failure carries a message and an optional code.
 */
package com.thin.app.core.payment

sealed interface PaymentResult {
    val channel: PaymentChannel

    data class Success(
        override val channel: PaymentChannel,
        val raw: String? = null
    ) : PaymentResult

    data class Pending(
        override val channel: PaymentChannel,
        val raw: String? = null
    ) : PaymentResult

    data class Cancelled(override val channel: PaymentChannel) : PaymentResult

    data class Failure(
        override val channel: PaymentChannel,
        val message: String,
        val code: String? = null
    ) : PaymentResult
}
