/*
 * Read-only subscriber ID holder with no default, so each construction passes it, possibly null.
 */
package com.obrelia.cpsdk

data class PartnerResponse(
    val subscriberID : String?
)
