/*
 * Turns an FCM RemoteMessage into a NotificationCompat.Builder on a dedicated channel, without
 * posting it. buildNotification drives the flow: it ensures the channel exists and pulls the
 * title, body and image URL through the extract helpers. It returns null when both title and body
 * are blank, then downloads the image if there is one and picks BigPictureStyle or BigTextStyle.
 * The icon and color come from HydraAPI.defaultConfig, and a click intent that launches the app is
 * added last. The caller passes the notification ID, which generateNotificationId can supply, and
 * that ID is also used as the PendingIntent request code.
 */
package com.telverix.hydra.firebase.notification

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.PushHelper
import com.telverix.hydra.pushbase.utils.Util
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.atomic.AtomicInteger

object NonHydraNotificationBuilder {

    private val tag = "NonHydraNotificationBuilder"
    /**
     * The counter starts at 1000 and incrementAndGet runs before the value is returned, so the
     * first ID is 1001. Because the counter is atomic, concurrent callers never get the same
     * value, though it wraps to negative after Int.MAX_VALUE.
     */
    private val notificationIdGenerator = AtomicInteger(1000)

    /**
     * Builds a notification from a RemoteMessage with optional image support.
     * @param context The application context
     * @param remoteMessage The FCM remote message
     * @param notificationId The notification ID to use
     * @return NotificationCompat.Builder ready to be built, or null if notification cannot be created
     */
    suspend fun buildNotification(
        context: Context,
        remoteMessage: RemoteMessage,
        notificationId: Int
    ): NotificationCompat.Builder? {
        // Any exception from the steps below is caught and becomes a null return, so a null result
        // can mean either no content or an error.
        return try {
            Logger.d("$tag: buildNotification() : Starting notification build for ID: $notificationId")
            
            // Ensure notification channel exists on Android O and above
            ensureNotificationChannel(context)
            Logger.d("$tag: buildNotification() : Notification channel ensured")
            
            // Extract notification data
            val title = extractTitle(remoteMessage, context)
            val body = extractBody(remoteMessage)
            Logger.d("$tag: buildNotification() : Extracted title: ${title?.take(50)}, body: ${body?.take(50)}")
            
            // Ensure we have at least a title or body
            if (title.isNullOrBlank() && body.isNullOrBlank()) {
                // extractTitle falls back to the app name, so this branch is reached only when
                // data["title"] is present but blank, or when the app-name lookup fails or is
                // blank, and the body is also blank. For example, data = {title: ""} with no body
                // ends here.
                Logger.d("$tag: buildNotification() : No title or body found in RemoteMessage, cannot create notification")
                return null
            }
            
            val imageUrl = extractImageUrl(remoteMessage)
            Logger.d("$tag: buildNotification() : Image URL extracted: ${if (imageUrl != null) "Available (${imageUrl.take(50)})" else "Not available"}")
            
            // Create base notification builder with non-Hydra specific channel
            val notificationBuilder = NotificationCompat.Builder(context, "hydra_non_hydra_channel")
                .setContentTitle(title ?: context.getString(android.R.string.unknownName))
                .setContentText(body)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
            
            // The platform unknownName string replaces the title only when it is null; a blank
            // data title is passed through as is. Auto-cancel removes the notification when it is
            // tapped, and DEFAULT_ALL turns on the default sound, vibration and lights.
            Logger.d("$tag: buildNotification() : Basic notification builder created")
            
            // Try to download image bitmap if an image URL is present
            val bitmap = if (!imageUrl.isNullOrBlank()) {
                Logger.d("$tag: buildNotification() : Starting image download for URL: $imageUrl")
                // A null bitmap here does not abort the build; it only makes the notification
                // text-only.
                val downloadedBitmap = Util.downloadImageBitmap(imageUrl)
                if (downloadedBitmap != null) {
                    Logger.d("$tag: buildNotification() : Image download successful, bitmap size: ${downloadedBitmap.width}x${downloadedBitmap.height}")
                } else {
                    Logger.d("$tag: buildNotification() : Image download failed or timed out, falling back to text-only notification")
                }
                downloadedBitmap
            } else {
                null
            }
            
            // Apply notification style based on content availability
            if (bitmap != null) {
                Logger.d("$tag: buildNotification() : Setting BigPictureStyle with image")
                // Passing null to bigLargeIcon hides the large icon in the expanded view. The
                // Bitmap? cast selects the Bitmap overload, since a bare null would be ambiguous
                // between overloads. The body becomes the summary text shown under the picture.
                val bigPictureStyle = NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .bigLargeIcon(null as Bitmap?)
                
                // Add text content to big picture style
                body?.let { bigPictureStyle.setSummaryText(it) }
                
                notificationBuilder.setStyle(bigPictureStyle)
            } else {
                // Use BigTextStyle for text-only notifications
                Logger.d("$tag: buildNotification() : Setting BigTextStyle for text-only notification")
                // The body may be null here when only a title was found.
                val bigTextStyle = NotificationCompat.BigTextStyle().bigText(body)
                notificationBuilder.setStyle(bigTextStyle)
            }
            
            // Apply Hydra-specific configurations only (icon and color from defaultConfig)
            setNotificationIcon(notificationBuilder, context)
            // setNotificationIcon always sets some small icon, which Android needs before a
            // notification can be shown. The color is optional and stays at the default when none
            // is configured.
            setNotificationColor(notificationBuilder, context)
            Logger.d("$tag: buildNotification() : Icon and color set from config")
            
            // notificationId doubles as the PendingIntent request code, so notifications with
            // distinct IDs do not share one PendingIntent.
            setClickIntent(notificationBuilder, context, notificationId)
            Logger.d("$tag: buildNotification() : Click intent set")
            
            Logger.d("$tag: buildNotification() : Successfully built notification with title: ${title?.take(50)}, body: ${body?.take(50)}, image: ${if (bitmap != null) "Available" else "Not available"}, id: $notificationId")
            // The builder is returned unbuilt; the caller must build and post it with the same
            // notificationId.
            notificationBuilder
            
        } catch (e: Exception) {
            Logger.e("$tag: buildNotification() : Error building notification: ${e.message}")
            null
        }
    }

    /**
     * Generates a unique notification ID.
     * @return A unique notification ID
     */
    fun generateNotificationId(): Int {
        val id = notificationIdGenerator.incrementAndGet()
        Logger.d("$tag: generateNotificationId() : Generated notification ID: $id")
        return id
    }

    /**
     * Extracts the title from RemoteMessage.
     * Priority: notification.title -> data["title"] -> app name
     */
    fun extractTitle(remoteMessage: RemoteMessage, context: Context): String? {
        // Try notification title first
        if (!remoteMessage.notification?.title.isNullOrBlank()) {
            Logger.d("$tag: extractTitle() : Found title in notification.title")
            return remoteMessage.notification?.title
        }
        
        // Try data title
        if (remoteMessage.data.containsKey("title")) {
            // Unlike notification.title, a data title is returned as soon as the key exists, even
            // when it is blank, so the app-name fallback is skipped.
            Logger.d("$tag: extractTitle() : Found title in data[\"title\"]")
            return remoteMessage.data["title"]
        }
        
        Logger.d("$tag: extractTitle() : No title found, falling back to app name")
        // Fall back to app name
        return try {
            val packageManager = context.packageManager
            // getApplicationInfo throws if the package cannot be resolved; the catch turns that,
            // or any other failure, into a null title.
            val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
            val appName = packageManager.getApplicationLabel(applicationInfo).toString()
            Logger.d("$tag: extractTitle() : Using app name as title: $appName")
            appName
        } catch (e: Exception) {
            Logger.d("$tag: extractTitle() : Could not extract app name: ${e.message}")
            null
        }
    }

    /**
     * Extracts the body/message from RemoteMessage.
     * Priority: notification.body -> data["body"] -> data["message"]
     */
    fun extractBody(remoteMessage: RemoteMessage): String? {
        // Try notification body first
        if (!remoteMessage.notification?.body.isNullOrBlank()) {
            Logger.d("$tag: extractBody() : Found body in notification.body")
            return remoteMessage.notification?.body
        }
        
        // Try data body
        if (remoteMessage.data.containsKey("body")) {
            // notification.body wins only when it is non-blank, while the data keys are taken as
            // they are once present. For example, notification.body = " " with data = {message:
            // "Hi"} returns "Hi", but data = {body: "", message: "Hi"} returns "".
            Logger.d("$tag: extractBody() : Found body in data[\"body\"]")
            return remoteMessage.data["body"]
        }
        
        // Try data message
        if (remoteMessage.data.containsKey("message")) {
            Logger.d("$tag: extractBody() : Found body in data[\"message\"]")
            return remoteMessage.data["message"]
        }
        
        Logger.d("$tag: extractBody() : No body found in RemoteMessage")
        return null
    }

    /**
     * Extracts the image URL from RemoteMessage.
     * Priority: notification.imageUrl -> data["image"]
     */
    fun extractImageUrl(remoteMessage: RemoteMessage): String? {
        // Try notification image URL first (Firebase's native approach)
        if (remoteMessage.notification?.imageUrl != null) {
            Logger.d("$tag: extractImageUrl() : Found image URL in notification.imageUrl")
            // imageUrl is a Uri, so toString gives its text form. Only null is checked here, not
            // blankness.
            return remoteMessage.notification?.imageUrl.toString()
        }
        
        // Try data image URL
        if (remoteMessage.data.containsKey("image")) {
            Logger.d("$tag: extractImageUrl() : Found image URL in data[\"image\"]")
            // A blank data["image"] is returned as is; buildNotification's isNullOrBlank check
            // then skips the download.
            return remoteMessage.data["image"]
        }
        
        Logger.d("$tag: extractImageUrl() : No image URL found in RemoteMessage")
        return null
    }

    /**
     * Ensures the notification channel exists (Android O and above).
     */
    fun ensureNotificationChannel(context: Context) {
        // Channels exist only from API 26; below that, the builder ignores the channel ID and
        // nothing needs to be created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Logger.d("$tag: ensureNotificationChannel() : Checking if channel exists: hydra_non_hydra_channel")
                
                // The ID checked and created here must match the channel ID passed to
                // NotificationCompat.Builder in buildNotification. Checking first means
                // createChannel runs only when the channel is missing.
                if (!PushHelper.isNotificationChannelExists(context, "hydra_non_hydra_channel")) {
                    Logger.d("$tag: ensureNotificationChannel() : Creating dedicated non-Hydra notification channel: hydra_non_hydra_channel")
                    PushHelper.createChannel(
                        context,
                        "hydra_non_hydra_channel",
                        "Other Notifications",
                        true,
                        false
                    )
                    Logger.d("$tag: ensureNotificationChannel() : Channel created successfully")
                } else {
                    Logger.d("$tag: ensureNotificationChannel() : Non-Hydra notification channel already exists: hydra_non_hydra_channel")
                }
            } catch (e: Exception) {
                // Channel errors are only logged, so buildNotification carries on and still
                // returns a builder.
                Logger.e("$tag: ensureNotificationChannel() : Error ensuring notification channel: ${e.message}")
            }
        } else {
            Logger.d("$tag: ensureNotificationChannel() : Android version < O, channel check skipped")
        }
    }

    /**
     * Sets the notification icon based on the default Hydra configuration.
     */
    fun setNotificationIcon(builder: NotificationCompat.Builder, context: Context) {
        // A null at any level of the config chain, or the value -1, counts as unset. For example,
        // smallIcon = -1 falls back to ic_dialog_info.
        val iconRes = HydraAPI.defaultConfig?.notificationConfig?.smallIcon
        if (iconRes != null && iconRes != -1) {
            try {
                builder.setSmallIcon(iconRes)
                Logger.d("$tag: setNotificationIcon() : Using custom icon from config: $iconRes")
            } catch (e: Exception) {
                Logger.d("$tag: setNotificationIcon() : Error setting custom icon, using default: ${e.message}")
                builder.setSmallIcon(android.R.drawable.ic_dialog_info)
            }
        } else {
            Logger.d("$tag: setNotificationIcon() : Using default system icon")
            builder.setSmallIcon(android.R.drawable.ic_dialog_info)
        }
    }

    /**
     * Sets the notification color based on the default Hydra configuration.
     */
    fun setNotificationColor(builder: NotificationCompat.Builder, context: Context) {
        try {
            // The value is treated as a color resource ID and resolved through getColor(id,
            // theme). If the ID cannot be resolved, the exception is caught and the default color
            // is kept.
            val colorRes = HydraAPI.defaultConfig?.notificationConfig?.notificationColor
            if (colorRes != null && colorRes != -1) {
                Logger.d("$tag: setNotificationColor() : Setting color from config: $colorRes")
                builder.color = context.resources.getColor(colorRes, null)
                Logger.d("$tag: setNotificationColor() : Color set successfully")
            } else {
                Logger.d("$tag: setNotificationColor() : No color configured, using default")
            }
        } catch (e: Exception) {
            Logger.d("$tag: setNotificationColor() : Error setting notification color: ${e.message}")
        }
    }

    /**
     * Sets up the click intent for the notification.
     */
    fun setClickIntent(builder: NotificationCompat.Builder, context: Context, notificationId: Int) {
        try {
            Logger.d("$tag: setClickIntent() : Creating launch intent for package: ${context.packageName}")
            // getLaunchIntentForPackage returns null when the app has no launcher activity. In
            // that case no content intent is set, and tapping the notification only dismisses it
            // through auto-cancel.
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            if (intent != null) {
                // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP
                // removes activities above an existing instance of the launch activity so that
                // instance comes to the front.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                builder.setContentIntent(
                    Util.getPendingIntentActivity(
                        context,
                        notificationId,
                        intent
                    )
                )
                Logger.d("$tag: setClickIntent() : Click intent set successfully with notification ID: $notificationId")
            } else {
                Logger.d("$tag: setClickIntent() : Could not create launch intent for package: ${context.packageName}")
            }
        } catch (e: Exception) {
            Logger.e("$tag: setClickIntent() : Error setting click intent: ${e.message}")
        }
    }
}
