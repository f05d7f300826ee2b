/*
 * Holds one flag Key, which defaults to an empty string when omitted.
 */
package com.obrelia.sdk.model

data class FeatureFlag(
    val Key: String ="",
)
