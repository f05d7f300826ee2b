/*
 * Key names passed to SharedPrefsHelper. Each value matches its constant's name except
 * LAST_SYNC_TIME, which is lowercase. Changing a value leaves data already stored under the old
 * key unread.
 */
package com.telverix.hydra.android.sdk.utils

internal object SharedPrefsKey {
    const val PROM_PUSH_OPTED = "PROM_PUSH_OPTED"
    const val TRANS_PUSH_OPTED = "TRANS_PUSH_OPTED"
    /**
     * Logger reads this key to prefix every message it sends.
     */
    const val CUID = "CUID"
    const val PUSH_TOKEN = "PUSH_TOKEN"
    const val EMAIL = "EMAIL"
    const val FIRST_NAME = "FIRST_NAME"
    const val LAST_NAME = "LAST_NAME"
    const val PHONE = "PHONE"
    const val LAST_SYNC_TIME = "last_sync_time"
    const val AppLaunch_CAMPAIGN_SCOPE = "AppLaunch_CAMPAIGN_SCOPE"
    const val PUSH_PERMISSION_GRANTED = "PUSH_PERMISSION_GRANTED"
    const val MI_PUSH_TOKEN = "MI_PUSH_TOKEN"
    const val MI_PUSH_DATA_REGION = "MI_PUSH_DATA_REGION"
    const val PREF_UNIQUE_ID = "PREF_UNIQUE_ID"
}
