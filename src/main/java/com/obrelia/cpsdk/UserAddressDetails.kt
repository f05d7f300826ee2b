package com.obrelia.cpsdk

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * User address details.
 * @param country Country name
 * @param city City name
 * @param street Street name
 * @param postalCode Postal code
 * @param street2 Second street name
 * @param state State name
 * @property country
 * @property city
 * @property street
 * @property postalCode
 * @property street2
 * @property state
 */
@Parcelize
data class UserAddressDetails(
    var country: String?,
    var city: String?,
    var street: String?,
    var postalCode: String?,
    var street2: String?,
    var state: String?

) : Parcelable
