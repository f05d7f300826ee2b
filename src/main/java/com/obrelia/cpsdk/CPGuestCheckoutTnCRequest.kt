/*
 * Read-only terms-and-conditions request in which only language may be null.
 */
package com.obrelia.cpsdk

data class CPGuestCheckoutTnCRequest(
        val account: List<TnCAccount>,
        val language: String?,
        val partner: PartnerResponse,
        val tncPlaceHolders: TncPlaceHolders
)
