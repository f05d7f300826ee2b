package com.obrelia.cpsdk

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Data class to validate Account details.
 *
 * @property validationCodeStatus Status of validation code
 * @property validationCodeDesc Description of status of validation code
 * @property validationCode validation code
 */
@Parcelize
data class AccountValidationDetails(
    var validationCodeStatus: String?,
    var validationCodeDesc: String?,
    var validationCode: String?
) : Parcelable
