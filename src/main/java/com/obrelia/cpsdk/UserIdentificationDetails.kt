/*
 * Carries identity and bank account details as optional strings; @Parcelize generates the
 * Parcelable code, so it fits in an Intent or Bundle.
 */
package com.obrelia.cpsdk

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UserIdentificationDetails(
    var corporateAccountFlag: String?,
    var routingNumber: String?,
    var driverLicenseNumber: String?,
    var connectPayPaymentNumber: String?,
    var driverLicenseState: String?,
    var bankName: String?,
    var accountNumber: String?,
    var ssn: String?
) : Parcelable
