package com.garsatia.core.model

import kotlinx.serialization.Serializable

/**
 * What the device tells about itself, sent with a fingerprint payload.
 */
@Serializable
data class Fingerprint internal constructor(
    val deviceId: String,
    internal val deviceProperties: DeviceProperties,
    val screenInfo: ScreenInfo?,
    val osVersion: String?,
    val sdkVersion: Int,
    val manufacturer: String?,
    val model: String?,
    val language: String,
    val timezone: String,
    val latitude: Double? = null,
    val longitude: Double? = null
)
