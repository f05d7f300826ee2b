/*
 * Implements LocalRepository by saving each value through SharedPrefsHelper under its own fixed
 * key. Reads fall back to 0 or an empty string when nothing has been stored.
 */
package com.telverix.hydra.pushbase.repository

import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper

object LocalRepositoryImpl: LocalRepository {
    override fun storeNotificationId(id: Int) {
        SharedPrefsHelper.write("PREF_LAST_NOTIFICATION_ID", id)
    }

    override val notificationId: Int
        get() = SharedPrefsHelper.read("PREF_LAST_NOTIFICATION_ID", 0)

    override fun storeLastShownScope(scope: String) {
        SharedPrefsHelper.write("PREF_LAST_SHOWN_SCOPE", scope)
    }

    override val lastShownScope: String
        get() = SharedPrefsHelper.read("PREF_LAST_SHOWN_SCOPE", "")
}
