/*
 * Holds a user's two push opt-in flags, promPushOpted and transPushOpted.
 */
package com.telverix.hydra.android.sdk

data class UserPreferences(
        val promPushOpted: Boolean,
        val transPushOpted: Boolean
)
