/*
 * Renders a film-strip carousel as the notification's custom big content view: the current image
 * in the centre, its neighbours in the side slots, the title and text, dot indicators and click
 * targets. The starting position is read from the payload at construction, so each instance draws
 * one fixed frame. The left and right views send broadcasts to HydraPushReceiver carrying the
 * payload and notification id, and the image click opens PushActionActivity. Results are written
 * into the notification builder shared through metaData.
 */
package com.telverix.hydra.richnotification.builder

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.TypedValue
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.telverix.hydra.pushbase.HydraPushReceiver
import com.telverix.hydra.pushbase.action.PushActionActivity
import com.telverix.hydra.pushbase.notification.model.NotificationPayload
import com.telverix.hydra.pushbase.richNotification.NotificationMetaData
import com.telverix.hydra.pushbase.utils.Util
import com.telverix.hydra.richnotification.R
import kotlinx.datetime.Clock

internal class FilmStripCarouselTemplate(
    private val context: Context,
    private val metaData: NotificationMetaData,
) {
    /**
     * Read once at construction. An empty list makes buildImageCarousel return false before any
     * view is touched.
     */
    val carouselImages = metaData.bitmapList
    /**
     * Starts from the payload's imageIndex, default 0, wrapped to the images that downloaded.
     */
    var currentPosition = if (carouselImages.isEmpty()) 0 else metaData.payload.payload.getInt("imageIndex", 0) % carouselImages.size

    /**
     * A single layout instance is filled in and then handed to the notification builder, so every
     * setter below must run before setCustomBigContentView.
     */
    val remoteViews = RemoteViews(context.packageName, R.layout.filmstrip_carousel)
    fun buildImageCarousel(): Boolean {
        // This guard also keeps the index arithmetic below from reading an empty list.
        if (carouselImages.isEmpty()) return false
        remoteViews.setTextViewText(R.id.notificationTitle, metaData.payload.notificationBody.title)
        remoteViews.setTextViewText(R.id.notificationText, metaData.payload.notificationBody.message)
        remoteViews.setInt(R.id.notificationText, "setMaxLines", 4)

        // Wraps forward. With 3 images and position 2, next is 0.
        val nextPosition = if (currentPosition == carouselImages.size - 1) {
            0
        } else {
            currentPosition + 1
        }
        // Wraps backward. With 3 images and position 0, previous is 2. With one image, current,
        // next and previous all point to index 0.
        val previousPosition = if (currentPosition == 0) carouselImages.size - 1 else currentPosition - 1
        for (bitmap in carouselImages) {
            // The centre slot shows the current image, the left slot the next one and the right
            // slot the previous one.
            remoteViews.setImageViewBitmap(R.id.carousel_image, carouselImages[currentPosition])
            remoteViews.setImageViewBitmap(R.id.carousel_image_left, carouselImages[nextPosition])
            remoteViews.setImageViewBitmap(R.id.carousel_image_right, carouselImages[previousPosition])
        }
        // Both direction intents use the same helper and the notification id as request code. Only
        // their action strings differ.
        val right = getDirectionPendingIntent("ACTION_NOTIFICATION_CLICK_RIGHT", metaData.payload)

        val left = getDirectionPendingIntent("ACTION_NOTIFICATION_CLICK_LEFT", metaData.payload)

        metaData.notificationBuilder
            .also {
                remoteViews.setOnClickPendingIntent(R.id.left, left)
                remoteViews.setOnClickPendingIntent(R.id.right, right)
                val pendingIntent = getPrimaryCtaPendingIntent()
                remoteViews.setOnClickPendingIntent(R.id.carousel_landscape_image, pendingIntent)
                setupDotIndicators(remoteViews, carouselImages.size, currentPosition)
                // DecoratedCustomViewStyle makes the system draw its standard header around the
                // custom layout.
                it.setCustomBigContentView(remoteViews)
                    .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            }
        return true
    }

    /**
     * Builds a broadcast to HydraPushReceiver. The action string is the only thing that tells left
     * from right.
     */
    private fun getDirectionPendingIntent(action: String, notificationPayload: NotificationPayload): PendingIntent {
        val intent = Intent(context, HydraPushReceiver::class.java).apply {
            this.action = action
            putExtra("HYDRA_NOTIFICATION_PAYLOAD", notificationPayload)
            putExtra("HYDRA_NOTIFICATION_ID", metaData.notificationId)
        }
        return Util.getPendingIntentBroadcast(context, metaData.notificationId, intent)
    }

    private fun getPrimaryCtaPendingIntent(): PendingIntent {
        val intent = Intent(context, PushActionActivity::class.java).apply {
            // Using the current time as the action makes each intent distinct under
            // Intent.filterEquals, so it does not match an earlier PendingIntent that has the same
            // request code.
            action = "${Clock.System.now().toEpochMilliseconds()}"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("HYDRA_NOTIFICATION_PAYLOAD", metaData.payload)
            putExtra("HYDRA_NOTIFICATION_ID", metaData.notificationId)

            // The CTA extra is added only when the payload defines one.
            metaData.payload.notificationBody.cta?.let {
                putExtra("HYDRA_NOTIFICATION_ACTION", it)
            }
        }

        return Util.getPendingIntentActivity(context, metaData.notificationId, intent)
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
        // Clearing first stops dots from piling up if the same RemoteViews is filled again.
        remoteViews.removeAllViews(R.id.dotsContainer)

        for (i in 0 until totalItems) {
            val dotView = RemoteViews(context.packageName, R.layout.dot_indicator_layout)
            // Exactly one dot is selected when the position is in range. For example, 4 images at
            // position 1 gives unselected, selected, unselected, unselected.
            val drawableId = if (i == currentPosition) R.drawable.dot_selected else R.drawable.dot_unselected
            dotView.setImageViewResource(R.id.dotImage, drawableId)

            // Add margin between dots for Android 12+
            if (i > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The first dot gets no start margin, so spacing falls only between dots.
                // setViewLayoutMargin does not exist on earlier versions.
                dotView.setViewLayoutMargin(R.id.dotImage, RemoteViews.MARGIN_START, 8f, TypedValue.COMPLEX_UNIT_DIP)
            }

            remoteViews.addView(R.id.dotsContainer, dotView)
        }
    }
}
