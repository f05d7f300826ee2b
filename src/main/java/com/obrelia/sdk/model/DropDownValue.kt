/*
 * Holds one dropdown entry; label can be reassigned, while id cannot.
 */
package com.obrelia.sdk.model

data class DropDownValue(
    val id: String?,
    var label: String?
)
