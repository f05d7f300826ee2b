/*
 * Wraps a single optional icon string, with equality and copy from data class.
 */
package com.obrelia.sdk.model

data class FdBranding(
    val icon: String?
)
