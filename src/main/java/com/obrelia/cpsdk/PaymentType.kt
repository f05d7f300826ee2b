/*
 * Enumerates the two supported payment kinds: credit card and ACH transfer.
 */
package com.obrelia.cpsdk

enum class PaymentType {
    CREDIT, ACH
}
