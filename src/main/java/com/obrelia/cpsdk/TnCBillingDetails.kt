/*
 * Holds nullable billing first name, last name and state; any may be absent.
 */
package com.obrelia.cpsdk

data class TnCBillingDetails(
        val firstName: String?,
        val lastName: String?,
        val state: String?
)
