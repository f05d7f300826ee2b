/*
 * Abstract BroadcastReceiver base whose subclasses receive the notification and connectivity
 * managers through @Inject field injection.
 */
package com.obrelia.util.base

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.net.ConnectivityManager
import javax.inject.Inject

abstract class FDBroadcastReceiver : BroadcastReceiver() {
    @Inject
    lateinit var notificationManager: NotificationManager
    @Inject
    lateinit var connectivityManager: ConnectivityManager


}
