/*
 * Gson-mapped purchase account whose nested sections default to freshly constructed instances, so
 * a new object serializes those sections as objects rather than omitting them as nulls. Each
 * SerializedName pins the JSON key, so a property can be renamed without changing the wire format.
 */
package com.obrelia.cpsdk

import com.google.gson.annotations.SerializedName

data class PurchaseAccount(
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("userIdentificationDetails")
    var userIdentificationDetails: GuestCheckoutUserIdentificationDetails? = GuestCheckoutUserIdentificationDetails(),
    @SerializedName("transactionDetails")
    var transactionDetails: GuestCheckoutTransactionDetails? = GuestCheckoutTransactionDetails(),
    @SerializedName("userSysDetails")
    var userSysDetails: UserSysDetails? = UserSysDetails(),
    @SerializedName("genericCodes")
    var genericCodes: GenericCodes? = GenericCodes(),
    @SerializedName("genericFlags")
    var genericFlags: GenericFlags? = GenericFlags()
)
