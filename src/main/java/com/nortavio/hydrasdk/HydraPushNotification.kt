/*
 * Forwards the push SDK's callbacks to a React Native event emitter, and turns permission and
 * token requests into promise results. The token listener caches each new token in fcmToken, which
 * getFCMToken reads. Pushes from other senders are first posted to the system tray on a channel
 * created on first use, and then emitted as an event. Nothing is emitted until
 * registerListenersNotDependentOnAccountId and registerHydraPushNotificationListener have been
 * called. Both requestPermission and the tray path read HydraCore.appContext, so it must be set
 * before they run.
 */
package com.nortavio.hydrasdk

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.firebase.HydraFirebaseAPI
import com.telverix.hydra.firebase.listener.NonHydraPushListener
import com.telverix.hydra.pushbase.HydraPushApi
import com.telverix.hydra.pushbase.listener.HydraPushNotificationListener
import com.telverix.hydra.pushbase.listener.NotificationPermissionListener
import com.telverix.hydra.pushbase.listener.TokenAvailableListener
import com.telverix.hydra.pushbase.model.Token
import com.telverix.hydra.pushbase.notification.model.CTA
import com.telverix.hydra.pushbase.notification.model.NotificationPayload
import com.facebook.react.bridge.Promise
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.nortavio.delegates.NonHydraNotificationActivity
import com.nortavio.eventemitter.HydraEventEmitter
import com.nortavio.eventemitter.HydraEventType
import com.nortavio.utils.getDrawableId

object HydraPushNotification {
    /**
     * Only onTokenAvailable writes this, and it stays in memory only. It is null from process
     * start until the first token callback.
     */
    private var fcmToken: String? = null
    /**
     * Set only after the channel is actually created on API 26 or later, so later posts in the
     * same process skip the system call.
     */
    private var notificationChannelCreated = false

    /**
     * Builds a new listener object on every call. The token is stored before the event is emitted,
     * so a getFCMToken call made in response to ON_TOKEN_AVAILABLE resolves instead of rejecting.
     */
    private fun asTokenListener() = object : TokenAvailableListener {
        override fun onTokenAvailable(token: Token) {
            Logger.d("HydraPushNotification.TokenAvailableListener", " fcmToken received in android = ${token.token}")
            fcmToken = token.token
            HydraEventEmitter.sendEvent(HydraEventType.ON_TOKEN_AVAILABLE, fcmToken)
        }
    }

    private fun asNonHydraPushNotificationListener() = object : NonHydraPushListener {
        override fun onPushReceived(remoteMessage: RemoteMessage?) {
            // A null message is dropped: nothing goes to the tray and no event is sent.
            remoteMessage ?: return
            Logger.d("HydraPushNotification.NonHydraPushListener", "Received Non Hydra Push, Details = $remoteMessage")

            // Show non-Hydra notification in tray using Android notification system
            showNotificationInTray(remoteMessage)

            // Emitted even when showNotificationInTray returned early because there was no context
            // or no icon. JS therefore hears about messages that never reached the tray.
            HydraEventEmitter.sendEvent(HydraEventType.ON_NON_HYDRA_NOTIFICATION_RECEIVED, remoteMessage.toMap())
        }
    }

    private fun asHydraPushNotificationListener() = object : HydraPushNotificationListener {
        override fun handleCustomAction(context: Context, payload: String) {
            Logger.d("HydraPushNotification.HydraPushNotificationListener.handleCustomAction", "Custom action, payload = $payload")
            HydraEventEmitter.sendEvent(HydraEventType.HANDLE_CUSTOM_ACTION, payload)
        }

        // The event map always has "payload" and has "cta" only when a call-to-action was tapped.
        // A plain body tap sends just the payload.
        override fun onNotificationClick(context: Context, payload: NotificationPayload, cta: CTA?): Boolean {
            Logger.d(
                "HydraPushNotification.HydraPushNotificationListener.onNotificationClick",
                "payload = $payload, cta=$cta"
            )

            val map = mutableMapOf<String, Any?>()
            if (cta != null) {
                map["cta"] = cta.toMap()
            }
            map["payload"] = payload.toMap()
            HydraEventEmitter.sendEvent(
                HydraEventType.ON_HYDRA_NOTIFICATION_CLICKED,
                map
            )
            // Click is handled by the app.
            return true
        }

        override fun onNotificationDismissed(context: Context, payload: NotificationPayload) {
            Logger.d(
                "HydraPushNotification.HydraPushNotificationListener.onNotificationDismissed",
                "payload = $payload"
            )
            HydraEventEmitter.sendEvent(HydraEventType.ON_HYDRA_NOTIFICATION_DISMISSED, payload.toMap())
        }

        override fun onNotificationReceived(context: Context, payload: NotificationPayload) {
            Logger.d(
                "HydraPushNotification.HydraPushNotificationListener.onNotificationReceived",
                "payload = $payload"
            )
            HydraEventEmitter.sendEvent(HydraEventType.ON_HYDRA_NOTIFICATION_RECEIVED, payload.toMap())
        }

        override fun onNotificationShown(context: Context, payload: NotificationPayload) {
            Logger.d(
                "HydraPushNotification.HydraPushNotificationListener.onNotificationShown",
                "payload = $payload"
            )
            HydraEventEmitter.sendEvent(HydraEventType.ON_HYDRA_NOTIFICATION_SHOWN, payload.toMap())
        }
    }

    /**
     * Adds the token and non-Hydra listeners to the HydraFirebaseAPI instance. Each call passes
     * freshly built listener objects rather than reusing earlier ones.
     */
    fun registerListenersNotDependentOnAccountId() {
        HydraFirebaseAPI.getInstance().addTokenListener(asTokenListener())
        HydraFirebaseAPI.getInstance().addNonHydraPushListener(asNonHydraPushNotificationListener())
        Logger.d("HydraPushNotification.registerListeners", "Listeners registered successfully")
    }

    /**
     * Like the method above, each call hands HydraPushApi a newly built listener object.
     */
    fun registerHydraPushNotificationListener() {
        HydraPushApi.getInstance().registerPushNotificationListener(asHydraPushNotificationListener())
        Logger.d("HydraPushNotification.registerHydraPushNotificationListener", "Listener registered successfully")
    }

    fun requestPermission(promise: Promise?) {
        // The runtime notification permission exists only from API 33 (TIRAMISU), so older devices
        // resolve true at once and never show a prompt.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Logger.d("HydraPushNotification.requestPermission", "SDK version less than 33, No need to ask for permission")
            promise?.resolve(true)
            return
        }

        // The listener removes itself, so it fires for one permission result only.
        val listener = object : NotificationPermissionListener {
            override fun onPermissionResult(isGranted: Boolean) {
                Logger.d("HydraPushNotification.requestPermission", "Hydra push permission request result = $isGranted")
                promise?.resolve(isGranted)
                HydraPushApi.getInstance().removePermissionResponseListener(this)
            }
        }
        // The listener is attached before the request is made, so a result that arrives right away
        // is not missed.
        HydraPushApi.getInstance().addPermissionResponseListener(listener)
        // Requires HydraCore.appContext to be set. The !! throws if it is null, and the promise
        // then gets no result.
        HydraPushApi.getInstance().requestPushPermission(HydraCore.appContext!!)
        Logger.d("HydraPushNotification.requestPermission", "Hydra push permission requested")
    }

    fun getFCMToken(promise: Promise?) {
        // Rejects with code "TokenNotSet" until the first onTokenAvailable. Callers can retry or
        // wait for the ON_TOKEN_AVAILABLE event.
        if (fcmToken == null) {
            Logger.d("HydraPushNotification.getFCMToken", "Token is not available, try later")
            promise?.reject("TokenNotSet", "Token is not available, try later")
        } else {
            Logger.d("HydraPushNotification.getFCMToken", "Returning token = $fcmToken")
            promise?.resolve(fcmToken)
        }
    }

    private fun createNotificationChannel(context: Context) {
        // Channels do not exist before API 26 (O), so the method returns there. NotificationCompat
        // ignores the channel id on those versions.
        if (notificationChannelCreated || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This id must match the channel id passed to NotificationCompat.Builder below, or posts
        // on API 26+ target a channel that does not exist.
        val channel = NotificationChannel(
            "non_hydra_notifications",
            "Non-Hydra Notifications",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Notifications from non-Hydra sources"
        }

        notificationManager.createNotificationChannel(channel)
        notificationChannelCreated = true
        Logger.d("HydraPushNotification.createNotificationChannel", "Notification channel created")
    }

    internal fun showNotificationInTray(remoteMessage: RemoteMessage) {
        Logger.i("HydraPushNotification", "showNotificationInTray called - app state: ${if (HydraCore.appContext != null) "CONTEXT_AVAILABLE" else "CONTEXT_NULL"}")
        val context = HydraCore.appContext ?: run {
            Logger.e("HydraPushNotification", "HydraCore.appContext is null")
            return
        }
        Logger.i("HydraPushNotification", "Context package name: ${context.packageName}")
        Logger.i("HydraPushNotification", "Context class: ${context.javaClass.simpleName}")

        createNotificationChannel(context)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Milliseconds are truncated to their low 32 bits. For example, 1,700,000,000,000 becomes
        // -807,049,216, which is still a valid id. Separate posts get separate ids and do not
        // replace one another, but two messages in the same millisecond share an id.
        val notificationId = System.currentTimeMillis().toInt()

        // Extract title and body from notification payload or data
        val data = remoteMessage.data
        // The notification block takes precedence over the data map, which takes precedence over a
        // fixed fallback. A data-only message with data {"message":"Hi"} shows title
        // "Notification" and body "Hi".
        val title = remoteMessage.notification?.title ?: data["title"] ?: "Notification"
        val body = remoteMessage.notification?.body ?: data["message"] ?: "New message received"

        // Carries the whole message as JSON under "remote_message" for
        // NonHydraNotificationActivity to read.
        val intent = Intent(context, NonHydraNotificationActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("remote_message", Gson().toJson(remoteMessage.toMap()))
        }

        // Create a launch intent to bring the app to foreground
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        }

        // getActivities puts the last intent on top. NonHydraNotificationActivity opens first,
        // with the app's launcher activity beneath it, so Back leads into the app. With no
        // launcher intent, only the handler activity is started.
        val intents = if (launchIntent != null) {
            arrayOf(launchIntent, intent)
        } else {
            arrayOf(intent)
        }

        // The per-notification request code keeps FLAG_UPDATE_CURRENT from overwriting another
        // notification's extras. FLAG_IMMUTABLE meets the API 31+ rule that every PendingIntent
        // declares its mutability.
        val pendingIntent = PendingIntent.getActivities(
            context,
            notificationId,
            intents,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Looks up the drawable by resource name in the app's package. A result of 0 means no such
        // resource exists.
        val iconResId = getDrawableId(context, "hydra_notification_small_icon", "drawable")

        // The tray post is skipped without the icon, but the channel has already been created and
        // the caller still emits its event.
        if (iconResId == 0) {
            Logger.e("HydraPushNotification", "No notification icon found, skipping notification")
            return
        }

        // Auto-cancel removes the notification from the tray when it is tapped, and the tap then
        // fires the activity stack built above.
        val notificationBuilder = NotificationCompat.Builder(context, "non_hydra_notifications")
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(iconResId)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        val notification = notificationBuilder.build()
        notificationManager.notify(notificationId, notification)

        Logger.i("HydraPushNotification", "Notification shown in tray: title=$title, body=$body, icon=$iconResId")
    }
}
