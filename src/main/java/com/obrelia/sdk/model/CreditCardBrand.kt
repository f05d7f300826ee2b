package com.obrelia.sdk.model

/**
 * A card brand recognised by its number's regex; sub-brands refine it.
 */
data class CreditCardBrand(
    val id: String?,
    val regex: String?,
    var label: String?,
    var errorLabel: String?,
    val validCardLengths: List<Int>?,
    val cvvLength: Int?,
    val subBrands: List<CreditCardBrand>?
)
