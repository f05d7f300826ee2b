/*
 * Holds a user's profile as mutable nullable strings, made Parcelable by @Parcelize so it can pass
 * through Bundles.
 */
package com.obrelia.cpsdk

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UserDetails(
        var firstName: String?,
        var lastName: String?,
        var memberSince: String?,
        var gender: String?,
        var dob: String?,
        var agreedTncVersion: String?,
        var email: String?
) : Parcelable
