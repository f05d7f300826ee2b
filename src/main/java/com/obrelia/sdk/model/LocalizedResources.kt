/*
 * Data holder wrapping one non-nullable list of LocalizedResource entries.
 */
package com.obrelia.sdk.model

data class LocalizedResources(
    val localizedResources: List<LocalizedResource>
)
