/*
 * A selectable country with its display label and its states.
 */
package com.obrelia.sdk.model

data class Country(
    val id: String?,
    var label: String?,
    val states: List<State>?
)
