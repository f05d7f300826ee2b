/*
 * Stores the push token in shared preferences under the PUSH_TOKEN key, so reading it before any
 * write yields an empty string.
 */
package com.telverix.hydra.firebase.repository

import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper

object LocalRepositoryImpl : LocalRepository {

    override var pushToken: String
        get() = SharedPrefsHelper.read("PUSH_TOKEN", "")
        set(token) {
            SharedPrefsHelper.write("PUSH_TOKEN", token)
        }
}
