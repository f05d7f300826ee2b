/*
 * Describes one phone number with its type and primary marker, all nullable, Parcelable via
 * @Parcelize.
 */
package com.obrelia.cpsdk

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UserPhone(
    var number: String?,
    var type: String?,
    var primary: String?
) : Parcelable
