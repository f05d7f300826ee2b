/*
 * Serializable in-app message settings: a default image value and two handling flags.
 */
package com.telverix.hydra.android.sdk

data class InAppConfig(
     val defaultImage: Int,
     val isSelfHandledInAppMessageEnabled: Boolean = false,
     val shouldFallbackToSDKHandlingInAppMessage: Boolean = true
) : java.io.Serializable
