/*
 * Turns a NotificationPayload into a ready NotificationCompat.Builder for one push message.
 * buildNotification is the entry point: it forces the channel id, then sets title, text, small
 * icon, color and large icon. Next it picks an expanded style from the expanded details' style,
 * and last it attaches the tap and dismiss PendingIntents plus one action per CTA. Image steps
 * suspend while Util downloads under withTimeoutOrNull, so a slow or failed download drops that
 * image instead of stalling the build. The big-picture step leaves its bitmap in downloadedBitmap
 * for callers to read after the build.
 */
package com.telverix.hydra.pushbase.notification

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

import androidx.core.app.NotificationCompat

import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.HydraPushReceiver
import com.telverix.hydra.pushbase.action.PushActionActivity
import com.telverix.hydra.pushbase.notification.model.CTA
import com.telverix.hydra.pushbase.notification.model.NotificationPayload
import com.telverix.hydra.pushbase.notification.model.STYLE
import com.telverix.hydra.pushbase.utils.Util

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.Clock

/**
 * One instance serves one notification. notificationId is both the PendingIntent request code and
 * an extra for the receiver and activity, and actionIntent is the tap target. isCrossPlatform
 * picks Util's launcher-aware helper instead of the plain activity PendingIntent helper.
 */
class NotificationBuilder(
    private val context: Context,
    private val notificationPayload: NotificationPayload,
    private val notificationId: Int,
    private val actionIntent: Intent,
    private val isCrossPlatform: Boolean
) {

    // Store the downloaded bitmap for reuse in rich templates
    var downloadedBitmap: Bitmap? = null
        /**
         * Written by buildBigPictureNotification only when an image URL exists. It is null after a
         * timeout or thrown error, and the BIG_TEXT and basic paths never set it.
         */
        private set

    // Application context used for intents and resources
    private val appContext = context.applicationContext

    // Sequence number that keeps each redirect intent's action distinct within this builder
    private var redirectIntentSequence = 0

    /**
     * setUpNotificationChannel must run first, because the Builder constructor reads channelId.
     * Example: style BIG_TEXT gets BigTextStyle. AUTO_CAROUSEL, FILMSTRIP_CAROUSEL and
     * MANUAL_CAROUSEL all reuse the big-picture path, and a null or other style keeps only the
     * basic content.
     */
    suspend fun buildNotification(): NotificationCompat.Builder {
        setUpNotificationChannel()
        
        val notificationBuilder = NotificationCompat.Builder(appContext, notificationPayload.channelId)

        // Basic notification setup
        notificationBuilder.setContentTitle(notificationPayload.notificationBody.title).setContentText(notificationPayload.notificationBody.message)
        setNotificationSmallIcon(notificationBuilder)
        setNotificationColor(notificationBuilder)
        // This download may wait up to 10 seconds, and a big-picture style adds up to 2 more, so
        // one build can suspend for roughly 12 seconds of download time.
        setNotificationLargeIcon(notificationBuilder)
        
        // Notification style comes from the expanded details
        val detectedStyle = notificationPayload.notificationExpandedDetails?.style
        
        Logger.d("buildNotification() : Notification style detected: $detectedStyle")
        
        when (detectedStyle) {
            STYLE.BIG_TEXT -> {
                Logger.d("buildNotification() : Building BIG_TEXT notification")
                buildBigTextNotification(notificationBuilder)
            }
            STYLE.BIG_PICTURE -> {
                Logger.d("buildNotification() : Building BIG_PICTURE notification")
                buildBigPictureNotification(notificationBuilder)
            }
            STYLE.AUTO_CAROUSEL -> {
                Logger.d("buildNotification() : Building AUTO_CAROUSEL notification")
                buildBigPictureNotification(notificationBuilder)
            }
            STYLE.FILMSTRIP_CAROUSEL, STYLE.MANUAL_CAROUSEL -> {
                Logger.d("buildNotification() : Building CAROUSEL notification")
                // Carousel styles fall back to big picture
                buildBigPictureNotification(notificationBuilder)
            }
            else -> {
                Logger.d("buildNotification() : No special style, using basic notification. Style was: $detectedStyle")
                // Basic notification is already set up above
            }
        }

        // Setup common properties
        notificationBuilder.setAutoCancel(true)
        // Callbacks and actions come after the style so they apply whichever branch ran.
        // setAutoCancel above removes the notification once its content is tapped.
        addClickAndClearCallbacks(notificationBuilder)
        addActionButtonToNotification(notificationBuilder)

        return notificationBuilder
    }

    /**
     * From buildNotification this runs when the expanded details gave STYLE.BIG_TEXT. It uses the
     * expanded message, not the body message used by the big-picture fallback.
     */
    suspend fun buildBigTextNotification(notificationBuilder: NotificationCompat.Builder): NotificationCompat.Builder {
        val bigTextStyle = NotificationCompat.BigTextStyle()
            .bigText(notificationPayload.notificationExpandedDetails?.message)
        notificationBuilder.setStyle(bigTextStyle)
        return notificationBuilder
    }

    /**
     * A null, blank or literal "null" URL returns null without any download. Otherwise the result
     * is whatever Util.downloadImageBitmap yields.
     */
    suspend fun getBitmapFromUrl(imageUrl: String?): Bitmap? {
        return imageUrl?.takeIf { it.isNotBlank() && it != "null" }?.let { Util.downloadImageBitmap(it) }
    }

    /**
     * Prefers the expanded image and falls back to the body image, and each must be non-blank and
     * not the text "null". Example: expanded image "" and body image "a.png" gives "a.png", and
     * two unusable values give null.
     */
    fun getImageUrl(): String? {
        return notificationPayload.notificationExpandedDetails?.image
            ?.takeIf { it.isNotBlank() && it != "null" }
            ?: notificationPayload.notificationBody.image?.takeIf { it.isNotBlank() && it != "null" }
    }

    suspend fun buildBigPictureNotification(notificationBuilder: NotificationCompat.Builder): NotificationCompat.Builder {
        Logger.d("buildBigPictureNotification() : Starting image download for BigPictureStyle (notification ID: $notificationId)")
        
        // With no usable URL the builder returns untouched, so no style is set and
        // downloadedBitmap keeps its prior value.
        val imageUrl = getImageUrl() ?: return notificationBuilder
        
        // Download image with a timeout - if timeout occurs, show notification without image
        val bitmap = try {
            // After 2000 ms withTimeoutOrNull yields null, which the also block logs the same way
            // as a download that returned null. Exceptions go to the catch below and also end as
            // null.
            withTimeoutOrNull(2000L) {
                getBitmapFromUrl(imageUrl)
            }.also { result ->
                if (result == null) {
                    Logger.w("buildBigPictureNotification() : Image download timed out or failed for URL: $imageUrl")
                }
            }
        } catch (e: Exception) {
            Logger.e("buildBigPictureNotification() : Image download failed with exception: ${e.message}")
            null
        }
        
        // Scale landscape bitmap on Android API 30 or below
        val processedBitmap = if (bitmap != null && android.os.Build.VERSION.SDK_INT <= 30) {
            Util.scaleLandscapeBitmap(appContext, bitmap)
        } else {
            bitmap
        }
        
        // Store the processed bitmap for rich template reuse
        downloadedBitmap = processedBitmap

        Logger.d("buildBigPictureNotification() : Stored bitmap for rich template reuse (notification ID: $notificationId): ${if (downloadedBitmap != null) "Available" else "Not available"}")
        
        if (processedBitmap != null) {
            Logger.d("buildBigPictureNotification() : Setting BigPictureStyle with downloaded image (notification ID: $notificationId)")
            // bigLargeIcon(null) hides the large icon while the notification is expanded, so the
            // picture stands alone. The cast selects the Bitmap overload.
            val bigPictureStyle = NotificationCompat.BigPictureStyle()
                .bigPicture(processedBitmap)
                .bigLargeIcon(null as android.graphics.Bitmap?)
                // A trailing-lambda apply here would bind to Style's member apply(builder accessor).
                .setBigContentTitle(notificationPayload.notificationBody.title)
            // setChannelId repeats the forced id already given to the Builder constructor.
            notificationBuilder
                .setStyle(bigPictureStyle)
                .setChannelId(notificationPayload.channelId)
        } else {
            Logger.w("buildBigPictureNotification() : Image download failed/timed out, showing notification without BigPictureStyle (notification ID: $notificationId)")
            // Fall back to big text with the notification message
            val bigTextStyle = NotificationCompat.BigTextStyle()
                .bigText(notificationPayload.notificationBody.message)
            // A missing bitmap still yields an expanded style, using the body message as the big
            // text.
            notificationBuilder.setStyle(bigTextStyle)
        }

        Logger.d("buildBigPictureNotification() : Completed, continuing with notification build (notification ID: $notificationId)")
        return notificationBuilder
    }

    fun addClickAndClearCallbacks(notificationBuilder: NotificationCompat.Builder) {
        // Dismissing the notification sends this intent to HydraPushReceiver through the broadcast
        // PendingIntent helper. The payload and id extras identify which notification was cleared.
        val dismissIntent = Intent(appContext, HydraPushReceiver::class.java).apply {
            putExtra("HYDRA_NOTIFICATION_PAYLOAD", notificationPayload)
            putExtra("HYDRA_NOTIFICATION_ID", notificationId)
            action = "ACTION_NOTIFICATION_DISMISS"
        }
        notificationBuilder.setDeleteIntent(Util.getPendingIntentBroadcast(appContext, notificationId, dismissIntent))

        // Tapping the content opens actionIntent, and isCrossPlatform routes it through the
        // launcher-aware helper.
        notificationBuilder.setContentIntent(
            if (isCrossPlatform) Util.pendingIntentActivityWithLauncher(appContext, notificationId, actionIntent)
            else Util.getPendingIntentActivity(appContext, notificationId, actionIntent)
        )
    }

    fun setUpNotificationChannel() {
        // Overwrites whatever channelId the payload carried, so every notification built here uses
        // this one id. This only sets the id, and Android 8.0 and later need the channel created
        // before posting.
        notificationPayload.channelId = "hydra_default_channel"
    }

    fun setNotificationSmallIcon(notificationBuilder: NotificationCompat.Builder) {
        val smallIconResource =
            HydraAPI.defaultConfig?.notificationConfig?.smallIcon

        // A -1 value is handled like null, as not configured, and both fall back to the platform
        // info icon.
        if (smallIconResource != null && smallIconResource != -1) {
            try {
                notificationBuilder.setSmallIcon(smallIconResource)
                Logger.d("setNotificationSmallIcon() : Using custom icon from config: $smallIconResource")
            } catch (e: Exception) {
                Logger.e("setNotificationSmallIcon() : Error setting custom icon, using default: ${e.message}")
                // Fallback to default icon if custom icon fails
                notificationBuilder.setSmallIcon(android.R.drawable.ic_dialog_info)
            }
        } else {
            Logger.d("setNotificationSmallIcon() : No icon configured, using default system icon")
            // Use default system icon
            notificationBuilder.setSmallIcon(android.R.drawable.ic_dialog_info)
        }
    }

    fun setNotificationColor(notificationBuilder: NotificationCompat.Builder) {
        try {
            val config = HydraAPI.defaultConfig
            val colorRes = config?.notificationConfig?.notificationColor
            // Uses the same -1 sentinel as the small icon. getColor with a null theme resolves the
            // resource, and a bad id throws, which the catch absorbs so the default color stays.
            if (colorRes != null && colorRes != -1) {
                Logger.d("setNotificationColor() : Setting color from config: $colorRes")
                notificationBuilder.setColor(
                    appContext.resources.getColor(colorRes, null)
                )
                Logger.d("setNotificationColor() : Color set successfully")
            }
        } catch (e: Exception) {
            Logger.e("setNotificationColor() : Error setting notification color: ${e.message}")
        }
    }

    /**
     * Reads only the body image, never the expanded one, and allows 10000 ms, longer than the
     * big-picture wait. Any failure leaves the large icon unset.
     */
    suspend fun setNotificationLargeIcon(notificationBuilder: NotificationCompat.Builder) {
        val largeImageUrl = notificationPayload.notificationBody.image
        if (largeImageUrl.isNullOrBlank() || largeImageUrl == "null") {
            return
        }
        
        try {
            // Download with a 10 second timeout - if timeout occurs, show notification without image
            val bitmap = withTimeoutOrNull(10000L) {
                Util.downloadImageBitmap(largeImageUrl)
            }
            if (bitmap != null) {
                notificationBuilder.setLargeIcon(bitmap)
            } else {
                Logger.w("setNotificationLargeIcon() : Large icon download timed out or failed for URL: $largeImageUrl")
            }
        } catch (e: Exception) {
            Logger.e("setNotificationLargeIcon() : Large icon download failed: ${e.message}")
            // Continue without large icon if download fails
        }
    }

    fun addActionButtonToNotification(notificationBuilder: NotificationCompat.Builder) {
        notificationPayload.notificationExpandedDetails?.ctas?.let { ctas ->
            if (ctas.isNotEmpty()) {
                try {
                    // An exception from any CTA ends the loop, and actions already added stay on
                    // the builder.
                    ctas.forEach { cta ->
                        val intent = getRedirectIntent(appContext, cta, notificationId, notificationPayload)
                        val pendingIntent = if (isCrossPlatform) {
                            // Every action shares request code notificationId with the content
                            // intent. getRedirectIntent's unique action keeps their PendingIntents
                            // apart.
                            Util.pendingIntentActivityWithLauncher(appContext, notificationId, intent)
                        } else {
                            Util.getPendingIntentActivity(appContext, notificationId, intent)
                        }
                        // Icon id 0 gives the button no icon, and the label is the CTA's
                        // actionText.
                        notificationBuilder.addAction(NotificationCompat.Action(0, cta.actionText, pendingIntent))
                    }
                } catch (e: Exception) {
                    Logger.v("addActionButtonToNotification()")
                }
            }
        }
    }

    /**
     * Builds the intent for PushActionActivity, carrying the payload, the tapped CTA and the
     * notification id as extras. Each call advances redirectIntentSequence, so two CTAs in the
     * same millisecond still differ.
     */
    fun getRedirectIntent(context: Context, cta: CTA, notificationId: Int, payload: NotificationPayload): Intent {
        return Intent(appContext, PushActionActivity::class.java).apply {
            // The action carries the current epoch milliseconds and a per-builder sequence number
            // so that this intent differs, under
            // Intent.filterEquals, from other intents sent to the same activity. Extras are
            // ignored in that comparison, so without this every CTA's PendingIntent created with
            // the same notificationId request code could resolve to one shared PendingIntent.
            action = " ${Clock.System.now().toEpochMilliseconds()}_${redirectIntentSequence++}"
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application context
            // rather than from an activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("HYDRA_NOTIFICATION_PAYLOAD", payload)
            putExtra("HYDRA_NOTIFICATION_ACTION", cta)
            putExtra("HYDRA_NOTIFICATION_ID", notificationId)
        }
    }
}
