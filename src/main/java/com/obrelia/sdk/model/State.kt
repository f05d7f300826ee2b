/*
 * Pairs an id with a label, and only the label can be reassigned.
 */
package com.obrelia.sdk.model

data class State(
    val id: String?,
    var label: String?
)
