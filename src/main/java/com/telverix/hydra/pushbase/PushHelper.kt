/*
 * Routes incoming push payloads and sets up the notification channel that pushes use. A map
 * payload is turned into a Bundle and goes either to in-app handling or to the Bundle overload.
 * That overload runs on an IO coroutine, polls until both the SDK instance and the message handler
 * exist, then calls the handler's onMessageReceived. setUpNotificationChannels asks for push
 * permission first and then creates "hydra_default_channel" if it is missing, only on Android O
 * and later, and from Tiramisu on only when permission is held. cancelAllNotifications clears
 * posted notifications only when that channel is present.
 */
package com.telverix.hydra.pushbase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle

import androidx.annotation.RequiresApi

import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.inapp.InAppManager
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.permissions.PermissionHandler
import com.telverix.hydra.pushbase.utils.BuildConfigUtil
import com.telverix.hydra.pushbase.utils.Util

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PushHelper {

    /**
     * Returns at once, because the work runs in a new coroutine on Dispatchers.IO that no caller
     * scope owns. An exception is logged by the catch block, rethrown, and then logged again by
     * the CoroutineExceptionHandler.
     */
    fun handlePushPayload(context: Context, pushPayload: Bundle, isFromPullRoute: Boolean = false) {
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, t ->
            Logger.e("Push payload handling failed: ${t.message}")
        }) {
            try {
                Logger.i("Processing push payload: $pushPayload, isFromPullRoute: $isFromPullRoute")
                
                // Both values are read once up front. If both are non-null, the polling block is
                // skipped completely.
                val sdkInstance = HydraAPI.getDefaultInstance(context)
                var messageHandler = HydraPushBaseManager.getMessageHandler(context)
                
                // FAST PATH: If both SDK and MessageHandler are already ready, skip waiting entirely
                if (sdkInstance != null && messageHandler != null) {
                    Logger.d("[RN-FAST-PATH] SDK and MessageHandler already ready - proceeding immediately")
                } else {
                
                // Wait for the SDK to be ready, polling every 300ms
                var maxSdkTries = 50 // 15 seconds max (300ms intervals)
                var sdkTries = 0
                // Polls every 300 ms for up to 50 attempts. The break comes on attempt 50 after 49
                // delays, which is about 14.7 seconds of waiting.
                while (HydraAPI.getDefaultInstance(context) == null) {
                    sdkTries++
                    Logger.d("[RN-DEBUG] SDK not ready - Wait attempt $sdkTries/$maxSdkTries")
                    
                    // Additional debugging for React Native
                    if (sdkTries == 5 && HydraAPI.defaultConfig == null) {
                        Logger.e("[RN-CRITICAL] SDK completely uninitialized - defaultConfig is NULL")
                        Logger.e("[RN-CRITICAL] React Native app has not called SDK initialization yet")
                        Logger.e("[RN-CRITICAL] FCM notification arrived before SDK setup")
                    }
                    
                    if (sdkTries >= maxSdkTries) {
                        Logger.e("CRITICAL: SDK initialization timeout after ${maxSdkTries * 300}ms")
                        Logger.e("This may cause DLR events to be lost for React Native apps")
                        break
                    }
                    
                    // Checking again here avoids a needless 300 ms sleep when the instance
                    // appeared during this iteration.
                    if (HydraAPI.getDefaultInstance(context) == null) {
                        delay(300)
                        Logger.v("onMessageReceived(): delayed for 300 ms (attempt $sdkTries)")
                    }
                }
                
                // Verify SDK is actually ready
                val sdk = HydraAPI.getDefaultInstance(context)
                // After a timeout the payload is dropped and the message handler is never called.
                if (sdk == null) {
                    Logger.e("CRITICAL: Failed to get SDK instance - DLR events will be lost")
                    return@launch
                }
                
                Logger.d("SDK account ID: ${sdk.coreState.config?.accountId}")
                
                // The handler wait starts only once the SDK is ready. Each of the up to 20 tries
                // sleeps first and then fetches the handler again, so the wait adds at most about
                // 6 seconds.
                if (messageHandler == null) {
                    // Wait for MessageHandler to be ready
                    var maxTries = 20 // 6 seconds for MessageHandler (300ms intervals)
                    var tries = 0
                    while (messageHandler == null && tries < maxTries) {
                        tries++
                        Logger.d("MessageHandler not ready - Wait attempt $tries/$maxTries")
                        delay(300)
                        messageHandler = HydraPushBaseManager.getMessageHandler(context)
                    }
                }
                
                } // Close the SDK ready check else block for FAST PATH optimization
                
                // MessageHandler validation for React Native
                if (messageHandler == null) {
                    Logger.e("CRITICAL: MessageHandler timeout - DLR processing failed")
                    Logger.e("This indicates MessageHandler initialization issue in React Native app")
                    return@launch
                }
                
                Logger.d("MessageHandler obtained - proceeding with DLR processing")
                // isFromPullRoute is passed through unchanged from the caller.
                messageHandler.onMessageReceived(context, pushPayload, isFromPullRoute)
                Logger.d("DLR processing completed successfully")
            } catch (e: Exception) {
                Logger.e("Error handling push payload: ${e.message}")
                throw e
            }
        }
    }

    /**
     * The in-app check uses the original map, while the converted Bundle is what gets forwarded.
     * In-app payloads never reach the message handler or the waiting logic.
     */
    fun handlePushPayload(context: Context, pushPayload: Map<String, String>, isFromPullRoute: Boolean = false) {
        val pushMessage = Util.convertMapToBundle(pushPayload)
        Logger.v("handlePushPayload(): Recieved bundle ${pushMessage}")
        if (HydraPushApi.getInstance().isInAppPayload(pushPayload)) {
            Logger.v("handlePushPayload(): Recieved bundle for IN APP ${pushMessage}")
            InAppManager.passInAppPayload(context, pushMessage)
            return
        }
        Logger.v("handlePushPayload(): Recieved bundle for Push ${pushMessage}")
        handlePushPayload(context, pushMessage, isFromPullRoute)
    }

    /**
     * Exceptions are logged and swallowed, so callers cannot tell whether the channel was created.
     * The default channel keeps vibration on and its sound enabled.
     */
    fun createHydraChannels(context: Context) {
        try {
            Logger.d("createHydraChannels() : Starting notification channel creation")
            
            createChannelIfRequired(
                context,
                "hydra_default_channel",
                "General",
                true,
                false
            )
            
            Logger.d("createHydraChannels() : Notification channel creation completed")
        } catch (exception: Exception) {
            Logger.e("createHydraChannels() failed with exception ${exception.message}")
        }
    }

    private fun createChannelIfRequired(
        context: Context,
        channelId: String,
        channelName: String,
        isVibrationEnabled: Boolean,
        shouldDisableSound: Boolean
    ) {
        // Channels do not exist before Android O, so there is nothing to create.
        if (BuildConfigUtil.getVersionSDKInt() < Build.VERSION_CODES.O) {
            Logger.d("createChannelIfRequired() : SDK version < O, skipping channel creation")
            return
        }
        // An existing channel is left as it is, so the settings passed here apply only the first
        // time the channel is created.
        if (isNotificationChannelExists(context, channelId)) {
            Logger.d("createChannelIfRequired() : Channel ${channelId} already exists")
            return
        }
        Logger.d("createChannelIfRequired() : Creating new channel ${channelId}")
        createChannel(context, channelId, channelName, isVibrationEnabled, shouldDisableSound)
    }

    /**
     * Callers must make sure the device runs Android O or later. createChannelIfRequired does this
     * check through BuildConfigUtil.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun createChannel(
        context: Context,
        channelId: String,
        channelName: String,
        isVibrationEnabled: Boolean,
        shouldDisableSound: Boolean
    ) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notificationChannel =
            NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        notificationChannel.enableVibration(isVibrationEnabled)
        notificationChannel.enableLights(true)
        notificationChannel.setShowBadge(true)
        
        // Passing null for both the sound and its attributes makes the channel silent.
        if (shouldDisableSound) {
            notificationChannel.setSound(null, null);
        }

        notificationManager.createNotificationChannel(notificationChannel)
        Logger.d("createChannel() : Created channel $channelId with IMPORTANCE_HIGH")
    }

    /**
     * Returns true below Android O, so callers treat the channel as present there. This lets
     * cancelAllNotifications clear notifications on older devices.
     */
    fun isNotificationChannelExists(context: Context, channelId: String?): Boolean {
        if (BuildConfigUtil.getVersionSDKInt() < Build.VERSION_CODES.O) {
            return true
        }
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val chan = notificationManager.getNotificationChannel(channelId)
        return chan != null
    }

    fun setUpNotificationChannels(context: Context) {
        // The current permission state is handed to handlePermission before any channel work is
        // done.
        PermissionHandler.handlePermission(
            PermissionHandler.hasPushPermissions(context),
            context
        )
        // Below Tiramisu there is no runtime notification permission, so the channel is created no
        // matter what the permission check returned.
        if (BuildConfigUtil.getVersionSDKInt() < Build.VERSION_CODES.TIRAMISU) {
            createHydraChannels(context)
            return
        }
        // Permission is checked again after handlePermission. If it is still missing, this call
        // creates no channel.
        if (PermissionHandler.hasPushPermissions(context)) {
            createHydraChannels(context)
        }
    }

    fun cancelAllNotifications(context: Context) {
        try {
            // cancelAll clears every notification this app has posted, not only those on this
            // channel.
            if (isNotificationChannelExists(context, "hydra_default_channel")) {
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancelAll()
            }
        } catch (exception: Exception) {
            Logger.e("Error in cancelAllNotifications: ${exception.message}")
        }
    }
}
