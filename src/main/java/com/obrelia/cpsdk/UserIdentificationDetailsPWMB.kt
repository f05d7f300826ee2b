/*
 * Wraps one optional online bank transaction id, null by default; unlike its siblings it is not
 * Parcelable.
 */
package com.obrelia.cpsdk

data class UserIdentificationDetailsPWMB (
        var onlineBankTransactionId: String? = null
        )
