/*
 * Enumerates the four payment kinds a SupportedPayment can carry.
 */
package com.obrelia.sdk.model

enum class SupportedPaymentType {
    CreditCard, ACH, Wallet, Gift
}
