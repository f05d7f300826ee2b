/*
 * Provides an IntentService base whose subclasses receive shared preferences and connectivity and
 * notification managers through field injection, and pass a worker name to the constructor.
 */
package com.obrelia.util.base

import android.app.IntentService
import android.app.NotificationManager
import android.content.SharedPreferences
import android.net.ConnectivityManager

import javax.inject.Inject

abstract class FDIntentService : IntentService {
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var connectivityManager: ConnectivityManager

    @Inject
    lateinit var notificationManager: NotificationManager

    constructor(name: String) : super(name)


}
