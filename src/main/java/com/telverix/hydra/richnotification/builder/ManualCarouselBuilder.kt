/*
 * Builds an expanded carousel notification that shows one bitmap from the metadata's list, chosen
 * by the payload's imageIndex, with left and right controls and a row of dot indicators. The arrow
 * controls broadcast to HydraPushReceiver with the payload and notification id, while tapping the
 * image opens PushActionActivity. The finished view and DecoratedCustomViewStyle are set on the
 * shared builder held in the metadata.
 */
package com.telverix.hydra.richnotification.builder

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.telverix.hydra.pushbase.HydraPushReceiver
import com.telverix.hydra.pushbase.action.PushActionActivity
import com.telverix.hydra.pushbase.notification.model.CTA
import com.telverix.hydra.pushbase.notification.model.NotificationPayload
import com.telverix.hydra.pushbase.richNotification.NotificationMetaData
import com.telverix.hydra.pushbase.utils.Util
import com.telverix.hydra.richnotification.R
import kotlinx.datetime.Clock

class ManualCarouselBuilder(
    private val context: Context,
    private val metaData: NotificationMetaData
) {

    /**
     * Returns true on every path; a null bitmap at the chosen index also leaves the builder
     * untouched.
     */
    fun buildImageCarousel(): Boolean {
        val list = metaData.bitmapList
        // An empty list returns true with nothing set, which also keeps the modulo below from
        // dividing by zero; imageIndex 5 with three bitmaps wraps to bitmap 2, and a missing key
        // gives 0.
        if (list.isEmpty()) return true

        // The index counts media items; images that failed to download are not in the list.
        val currentImgIndex = metaData.payload.payload.getInt("imageIndex", 0) % list.size
        val pushTemplate =
            RemoteViews(context.packageName, R.layout.push_carousel_landscape)
        pushTemplate.setTextViewText(
            R.id.notificationTitle,
            metaData.payload.notificationBody.title
        )
        pushTemplate.setTextViewText(
            R.id.notificationText,
            metaData.payload.notificationBody.message
        )
        pushTemplate.setInt(R.id.notificationText, "setMaxLines", 4)

        val currentBitmap: Bitmap? = list[currentImgIndex]
        if (currentBitmap != null) {
            pushTemplate.setImageViewBitmap(
                R.id.carousel_landscape_image,
                currentBitmap
            )

            // Both direction intents use the notification id as request code, but their differing
            // actions make Android treat them as distinct PendingIntents.
            val rightPendingIntent = getDirectionPendingIntent(
                "ACTION_NOTIFICATION_CLICK_RIGHT",
                metaData.payload
            )

            val leftPendingIntent = getDirectionPendingIntent(
                "ACTION_NOTIFICATION_CLICK_LEFT",
                metaData.payload
            )

            val builder = metaData.notificationBuilder

            pushTemplate.setOnClickPendingIntent(
                R.id.left,
                leftPendingIntent
            )
            pushTemplate.setOnClickPendingIntent(
                R.id.right,
                rightPendingIntent
            )

            val pendingIntent = getPrimaryCtaPendingIntent()
            pushTemplate.setOnClickPendingIntent(R.id.carousel_landscape_image, pendingIntent)

            setupDotIndicators(pushTemplate, list.size, currentImgIndex)

            builder.setCustomBigContentView(pushTemplate).setStyle(
                NotificationCompat.DecoratedCustomViewStyle()
            )
        }
        return true
    }

    private fun getDirectionPendingIntent(
        action: String,
        notificationPayload: NotificationPayload
    ): PendingIntent {
        val intent = Intent(context, HydraPushReceiver::class.java)
        intent.action = action
        intent.putExtra("HYDRA_NOTIFICATION_PAYLOAD", notificationPayload)
        intent.putExtra("HYDRA_NOTIFICATION_ID", metaData.notificationId)
        return Util.getPendingIntentBroadcast(context, metaData.notificationId, intent)
    }

    private fun getPrimaryCtaPendingIntent(): PendingIntent {
        val intent = Intent(context, PushActionActivity::class.java)
        // Using the current epoch milliseconds as the action makes each intent differ from earlier
        // ones with the same request code, so an older PendingIntent's extras are not reused.
        intent.action = Clock.System.now().toEpochMilliseconds().toString()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("HYDRA_NOTIFICATION_PAYLOAD", metaData.payload)
        intent.putExtra("HYDRA_NOTIFICATION_ID", metaData.notificationId)
        val cta: CTA? = metaData.payload.notificationBody.cta
        // The action extra is only present when the body carries a CTA.
        if (cta != null) {
            intent.putExtra("HYDRA_NOTIFICATION_ACTION", cta)
        }
        return Util.getPendingIntentActivity(context, metaData.notificationId, intent)
    }

    private fun setupDotIndicators(
        remoteViews: RemoteViews,
        totalItems: Int,
        currentPosition: Int
    ) {
        // Removing existing children first means the container ends up with exactly one dot per
        // bitmap.
        remoteViews.removeAllViews(R.id.dotsContainer)
        for (i in 0 until totalItems) {
            val dotView =
                RemoteViews(context.packageName, R.layout.dot_indicator_layout)
            // Only the dot at the current position is selected; for three bitmaps at index 1 the
            // row reads unselected, selected, unselected.
            val drawableRes =
                if (i == currentPosition) R.drawable.dot_selected else R.drawable.dot_unselected
            dotView.setImageViewResource(R.id.dotImage, drawableRes)

            // setViewLayoutMargin exists only from API S, so older versions show the dots without
            // the extra spacing; the first dot never gets it.
            if (i > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                dotView.setViewLayoutMargin(R.id.dotImage, 4, 8f, 1)
            }

            remoteViews.addView(R.id.dotsContainer, dotView)
        }
    }
}
