/*
 * Lists the payment modes: purchase, authorize and guest checkout.
 */
package com.obrelia.cpsdk.external

enum class PaymentMode {
    PURCHASE,
    AUTHORIZE,
    GUEST_CHECKOUT,
}
