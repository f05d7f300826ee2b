/*
 * Wraps a single required SupportedPaymentType value in a data class.
 */
package com.obrelia.sdk.model

data class SupportedPayment(
    val type: SupportedPaymentType
)
