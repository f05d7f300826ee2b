/*
 * Holds a nullable masked string and a nullable enable flag, compared by value.
 */
package com.obrelia.sdk.model

data class EWS(
    val masked: String?,
    val enable: Boolean?
)
