package com.telverix.hydra.richnotification.builder

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.HydraPushReceiver
import com.telverix.hydra.pushbase.action.PushActionActivity
import com.telverix.hydra.pushbase.richNotification.NotificationMetaData
import com.telverix.hydra.pushbase.utils.AlarmPermissionUtils
import com.telverix.hydra.pushbase.utils.Util
import com.telverix.hydra.richnotification.R
import kotlinx.datetime.Clock

/**
 * AutoCarouselBuilder is responsible for creating and managing an auto-scrolling carousel
 * notification that displays multiple images with navigation dots indicators.
 * The next update is scheduled using AlarmManager.
 *
 * @param context The application context
 * @param metaData The notification metadata containing payload and image data
 */
internal class AutoCarouselBuilder(
    private val context: Context,
    private val metaData: NotificationMetaData,
) {
    private var imageCount: Int = 0
    private var currentIndex = 0
    private var isShuffling = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Delay between this build and the next scheduled update, in milliseconds (5,000 ms).
     */
    private val updateInterval = 5_000L // 5 seconds

    /**
     * Builds the auto-carousel notification.
     *
     * Shows the image at the current index and schedules the next update.
     *
     * @return always true
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    fun buildImageCarousel(): Boolean {
        val carouselImages = metaData.bitmapList
        val notificationPayload = metaData.payload
        // The image to show comes from the payload's imageIndex and defaults to 0. An out-of-range
        // value is only logged in updateImage, which then leaves the big content view unset.
        currentIndex = notificationPayload.payload.getInt("imageIndex", 0)
        notificationPayload.payload.getBoolean("isReNotification", true)
        val carouselRemoteView = RemoteViews(context.packageName, R.layout.push_carousel_landscape)

        carouselRemoteView.setTextViewText(R.id.notificationTitle, notificationPayload.notificationBody.title)
        carouselRemoteView.setTextViewText(R.id.notificationText, notificationPayload.notificationBody.message)
        carouselRemoteView.setInt(R.id.notificationText, "setMaxLines", 4)
        // The arrows are hidden because this carousel advances only through the scheduled alarm,
        // not through taps.
        carouselRemoteView.setViewVisibility(R.id.left, View.GONE)
        carouselRemoteView.setViewVisibility(R.id.right, View.GONE)

        val pendingIntent = getPrimaryCtaPendingIntent()
        carouselRemoteView.setOnClickPendingIntent(R.id.carousel_landscape_image, pendingIntent)

        isShuffling = true
        updateImage(carouselRemoteView, carouselImages)
        // The next update is scheduled even when updateImage returned early for an invalid index.
        scheduleNextUpdate(context, metaData)

        return true
    }

    /**
     * Shows the image at the current index in the carousel, updates the dot indicators
     * and applies the view to the notification builder.
     *
     * @param carouselRemoteView The carousel layout to update
     * @param carouselImages The images of the carousel
     */
    private fun updateImage(carouselRemoteView: RemoteViews, carouselImages: List<Bitmap>) {
        // Guards the list access below. An empty list or an index outside 0..size-1 skips the view
        // update and writes only a log line.
        if (carouselImages.isEmpty() || currentIndex < 0 || currentIndex >= carouselImages.size) {
            Logger.v("AutoCarouselBuilder: Invalid index $currentIndex for list size ${carouselImages.size}")
            return
        }
        val bitmap = carouselImages[currentIndex]

        if (bitmap != null) {
            carouselRemoteView.setImageViewBitmap(R.id.carousel_landscape_image, bitmap)

            val pendingIntent = getPrimaryCtaPendingIntent()
            carouselRemoteView.setOnClickPendingIntent(R.id.carousel_landscape_image, pendingIntent)

            setupDotIndicators(carouselRemoteView, carouselImages.size, currentIndex)

            // Each setStyle call replaces the previous style, so the builder keeps the decorated
            // custom view style, which frames the custom big content view.
            metaData.notificationBuilder.setCustomBigContentView(carouselRemoteView)
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
        }
    }

    /**
     * Stops the image shuffle
     */
    fun stopImageShuffle() {
        isShuffling = false
        stopCarousel(context, metaData.notificationId)
    }

    /**
     * Stops the auto-carousel by cancelling any pending alarms.
     */
    @SuppressLint("ScheduleExactAlarm")
    fun stopCarousel(context: Context, notificationId: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // FLAG_NO_CREATE returns null when no matching intent exists, so cancelling never creates
        // a new PendingIntent. A match needs the same action, component and request code; extras
        // are not compared.
        val pendingIntent = createCarouselPendingIntent(context, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent)
        }
    }

    /**
     * Creates a PendingIntent for triggering the carousel auto-update action.
     *
     * @param context The application context
     * @param flags The PendingIntent flags
     * @return PendingIntent for the carousel update action, or null if none exists and FLAG_NO_CREATE is set
     */
    private fun createCarouselPendingIntent(context: Context, flags: Int): PendingIntent? {
        // The notification id is the request code, so each notification has its own alarm intent
        // and carousels for different notifications do not replace each other.
        val intent = Intent(context, HydraPushReceiver::class.java).apply {
            action = "AUTO"
            putExtra("HYDRA_NOTIFICATION_PAYLOAD", metaData.payload)
            putExtra("HYDRA_NOTIFICATION_ID", metaData.notificationId)
        }

        return PendingIntent.getBroadcast(context, metaData.notificationId, intent, flags)
    }

    /**
     * Generates an activity PendingIntent for the carousel image click
     *
     * @return Activity PendingIntent for the notification CTA
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private fun getPrimaryCtaPendingIntent(): PendingIntent {
        val intent = Intent(context, PushActionActivity::class.java).apply {
            // A time-based action makes this intent differ from earlier ones under
            // Intent.filterEquals, so an existing PendingIntent with the same request code is not
            // matched.
            action = "${Clock.System.now().toEpochMilliseconds()}"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("HYDRA_NOTIFICATION_PAYLOAD", metaData.payload)
            putExtra("HYDRA_NOTIFICATION_ID", metaData.notificationId)

            metaData.payload.notificationBody.cta?.let {
                putExtra("HYDRA_NOTIFICATION_ACTION", it)
            }
        }
        return Util.getPendingIntentActivity(context, metaData.notificationId, intent)
    }

    /**
     * Schedules the next image update using AlarmManager.
     *
     * Uses an exact alarm when permitted, otherwise falls back to an inexact alarm.
     *
     * @param context The application context
     * @param metaData The notification metadata
     */
    @SuppressLint("ScheduleExactAlarm")
    private fun scheduleNextUpdate(context: Context, metaData: NotificationMetaData) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        AlarmPermissionUtils.logExactAlarmStatus(context)
        // Without exact-alarm permission the update falls back to AlarmManager.set, which the
        // system may deliver late.
        if (!AlarmPermissionUtils.canScheduleExactAlarms(context)) {
            Logger.v("AutoCarouselBuilder: Cannot schedule exact alarms. Exact alarm permission not granted.")
            scheduleInexactAlarm(context, metaData, alarmManager)
            return
        }

        // FLAG_UPDATE_CURRENT replaces the extras of an existing alarm intent with the current
        // payload. Android 12+ requires a mutability flag, which FLAG_IMMUTABLE supplies.
        val pendingIntent = createCarouselPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        if (pendingIntent != null) {
            try {
                // Wall-clock time plus updateInterval, for example now + 5,000 ms. The alarm wakes
                // the device and may fire while it is idle.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + updateInterval,
                    pendingIntent,
                )
                Logger.v("AutoCarouselBuilder: Successfully scheduled next update with exact alarm")
            } catch (e: SecurityException) {
                Logger.e("AutoCarouselBuilder: SecurityException when scheduling exact alarm: ${e.message}")
                scheduleInexactAlarm(context, metaData, alarmManager)
            } catch (e: Exception) {
                Logger.e("AutoCarouselBuilder: Exception when scheduling alarm: ${e.message}")
            }
        }
    }

    /**
     * Fallback method to schedule an inexact alarm for carousel updates.
     * Used when an exact alarm cannot be scheduled.
     *
     * @param context The application context
     * @param metaData The notification metadata
     * @param alarmManager The AlarmManager instance
     */
    private fun scheduleInexactAlarm(context: Context, metaData: NotificationMetaData, alarmManager: AlarmManager) {
        val pendingIntent = createCarouselPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE) ?: return

        try {
            alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + updateInterval,
                pendingIntent,
            )
            Logger.v("AutoCarouselBuilder: Scheduled inexact alarm as fallback")
        } catch (e: Exception) {
            Logger.e("AutoCarouselBuilder: Failed to schedule inexact alarm: ${e.message}")
        }
    }

    /**
     * Sets up navigation dots indicators for the carousel.
     * Creates dot views with selected and unselected states based on current position.
     *
     * @param remoteViews The RemoteViews to add dots to
     * @param totalItems Total number of images in the carousel
     * @param currentPosition Current active image position
     */
    private fun setupDotIndicators(remoteViews: RemoteViews, totalItems: Int, currentPosition: Int) {
        // Clears the dots from any earlier pass so that repeated calls on the same RemoteViews do
        // not append duplicates.
        remoteViews.removeAllViews(R.id.dotsContainer)

        for (i in 0 until totalItems) {
            val dotView = RemoteViews(context.packageName, R.layout.dot_indicator_layout)
            val drawableId = if (i == currentPosition) R.drawable.dot_selected else R.drawable.dot_unselected
            dotView.setImageViewResource(R.id.dotImage, drawableId)

            // Add margin between dots for Android 12+
            if (i > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                dotView.setViewLayoutMargin(R.id.dotImage, RemoteViews.MARGIN_START, 8f, TypedValue.COMPLEX_UNIT_DIP)
            }

            remoteViews.addView(R.id.dotsContainer, dotView)
        }
    }
}
