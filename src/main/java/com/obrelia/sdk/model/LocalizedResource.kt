/*
 * Holds a map from string keys to string values, tagged with a locale.
 */
package com.obrelia.sdk.model

data class LocalizedResource(
    val locale: String = "",
    val strings: Map<String, String>
)
