/*
 * Immutable data holder with one nullable adapter string, kept through code shrinking by @Keep.
 */
package com.obrelia.sdk.model

import androidx.annotation.Keep

@Keep
data class Aggregator(val adapter: String?)
