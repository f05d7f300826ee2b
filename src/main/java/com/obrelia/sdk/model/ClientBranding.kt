package com.obrelia.sdk.model

import androidx.annotation.Keep

/**
 * Only the error and hint colors have defaults, written as six hex digits without a leading '#'.
 * All other colors can be null, and every field can be reassigned.
 */
@Keep
data class ClientBranding(
        var backgroundColor: String?,//for background color
        var navigationBarBgColor: String?,//for navigation bar background color
        var navigationBarTextColor: String?,//for navigation bar text color
        var buttonColor: String?,
        var buttonTextColor: String?,
        var titleBgColor: String?,
        var linkTextColor: String?,
        var primaryTextColor: String?,
        var secondaryTextColor: String?,
        var errorTextColor: String? = "e7492E",
        var hintTextColor: String? = "767676",
        var icon: String?,
        var primaryColor: String?)
