/*
 * Lists the two payment types, CREDIT and ACH.
 */
package com.obrelia.cpsdk.external

enum class PaymentType {
    CREDIT,
    ACH
}
