/*
 * Writes each UserPreferences flag as the text "true" or "false" under its own SharedPrefsHelper
 * key.
 */
@file:JvmName("UserPreferencesKt")

package com.telverix.hydra.android.sdk

import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper

internal fun UserPreferences.savePreferences() {
    SharedPrefsHelper.write("PROM_PUSH_OPTED", promPushOpted.toString())
    SharedPrefsHelper.write("TRANS_PUSH_OPTED", transPushOpted.toString())
}
