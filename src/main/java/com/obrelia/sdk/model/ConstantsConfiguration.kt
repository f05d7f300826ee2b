package com.obrelia.sdk.model

/**
 * The SDK's constants (raw resource "constant"): card brands, countries and the ids of the error
 * and generic strings. The maps and months are filled from "constant_resources" by
 * populateStringValues.
 */
data class ConstantsConfiguration(
    val creditCardBrands: List<CreditCardBrand>?,
    val supportedCountries: List<Country>?,
    val errorCodes: List<String>?,
    val defaultGenericStrings: List<String>?,
    var months: List<String?>? = null,
    var errorCodesMap: MutableMap<String, String?>? = null,
    var defaultGenericStringsMap: MutableMap<String, String?>? = null
)
