/*
 * Singleton push listener that turns notification received and notification shown callbacks into
 * LiveData signals carrying Unit, so UI code can observe them as plain events.
 */
package com.telverix.hydra.inbox.ui.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.listener.HydraPushNotificationListener
import com.telverix.hydra.pushbase.notification.model.NotificationPayload

object PushMessageListener : HydraPushNotificationListener {
    val notificationReceived = MutableLiveData<Unit>()
    val notificationShown = MutableLiveData<Unit>()

    override fun onNotificationReceived(context: Context, payload: NotificationPayload) {
        super.onNotificationReceived(context, payload)
        Logger.v("In sdk listener, notification is received")
        // postValue is used because the callback thread is not known; if several posts happen
        // before the main thread runs, observers receive only the last one.
        notificationReceived.postValue(Unit)
    }

    override fun onNotificationShown(context: Context, payload: NotificationPayload) {
        super.onNotificationShown(context, payload)
        Logger.v("In sdk listener, notification is shown")
        notificationShown.postValue(Unit)
    }
}
