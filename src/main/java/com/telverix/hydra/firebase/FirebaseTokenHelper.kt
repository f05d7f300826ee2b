/*
 * Returns the asynchronous Firebase Messaging task that resolves to the device's current
 * registration token.
 */
package com.telverix.hydra.firebase

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

internal object FirebaseTokenHelper {

    internal fun getToken(): Task<String> {
        return FirebaseMessaging.getInstance().token
    }

}
