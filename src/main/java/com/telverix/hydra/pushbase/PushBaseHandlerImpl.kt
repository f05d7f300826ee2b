package com.telverix.hydra.pushbase

import android.content.Context

import com.telverix.hydra.android.sdk.push.PushBaseHandler
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.handler.PullNotificationHandler

class PushBaseHandlerImpl : PushBaseHandler {

    /**
     * Schedules the DLR sync, syncs pull notification data and sets up the notification channels.
     */
    override fun onAppOpen(context: Context) {
        Logger.v("onAppOpen is called")
        // The periodic DLR sync that onLogOut cancels is scheduled here.
        HydraPushBaseManager.initializeDLRWorkManager(context)
        // Sync runs before channel setup, and both share one try, so a sync failure also skips the
        // channel setup.
        try {
            PullNotificationHandler.syncPullData(context)
            PushHelper.setUpNotificationChannels(context)
        } catch (e: Exception) {
            Logger.e("Error in onAppOpen: ${e.message}")
        }
    }

    /**
     * Called when user logs out from the application.
     */
    override fun onLogOut(context: Context) {
        Logger.v("onLogOut is called")
        try {
            val messageHandler = HydraPushBaseManager.getMessageHandler(context)
            if (messageHandler != null) {
                messageHandler.onLogOut(context)
                Logger.d("MessageHandler logout completed")
            } else {
                Logger.w("MessageHandler null during logout - some cleanup may be skipped")
            }
            // DLR cleanup and cancelling notifications still run when the message handler is null.
            // An exception from the handler's logout skips them.
            HydraPushBaseManager.cleanupDLRWorkManager(context)
            Logger.d("DLR WorkManager cleanup completed")
            PushHelper.cancelAllNotifications(context)
        } catch (e: Exception) {
            Logger.e("Error in onLogOut: ${e.message}")
        }
    }

}
