/*
 * Configures the custom layouts of a rich image-banner notification on the NotificationCompat
 * builder held in the metadata, using the payload's title and message. The collapsed method sets
 * only the small content view. The expanded method also resolves a bitmap, shows or hides the
 * image view, and swaps the builder's style for DecoratedCustomViewStyle. Both report success as a
 * Boolean, and neither posts the notification.
 */
package com.telverix.hydra.richnotification.builder

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.richNotification.NotificationMetaData
import com.telverix.hydra.pushbase.utils.Util
import com.telverix.hydra.richnotification.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

class ImageBannerBuilder(private val context: Context, private val metaData: NotificationMetaData) {

    /**
     * Any Exception is logged and gives false; a failure before the attachment leaves the
     * builder's content view as it was.
     */
    fun buildCollapsedImageBanner(): Boolean {
        try {
            Logger.v("buildCollapsedImageBanner() : Will try to build image banner template")
            val collapsedMsgImageBanner =
                RemoteViews(context.packageName, R.layout.collapsed_image_banner_layout)
            collapsedMsgImageBanner.setTextViewText(
                R.id.collapsed_notification_title,
                metaData.payload.notificationBody.title
            )
            collapsedMsgImageBanner.setTextViewText(
                R.id.collapsed_notification_info,
                metaData.payload.notificationBody.message
            )
            metaData.notificationBuilder.setCustomContentView(collapsedMsgImageBanner)
            return true
        } catch (e: Exception) {
            Logger.v("buildCollapsedImageBanner() : $e")
            return false
        }
    }

    /**
     * Builds the expanded layout and attaches it to the shared notification builder. Any exception
     * other than cancellation gives false. A missing image still gives true, with a text-only layout.
     */
    suspend fun buildExpandedImageBanner(thumbnail: Bitmap? = null): Boolean {
        try {
            Logger.d("buildExpandedImageBanner() : Will try to build image banner template")
            val expandedMsgImageBanner =
                RemoteViews(context.packageName, R.layout.expanded_image_banner_layout)
            
            expandedMsgImageBanner.setTextViewText(
                R.id.notificationTitle,
                metaData.payload.notificationBody.title
            )
            expandedMsgImageBanner.setTextViewText(
                R.id.notificationText,
                metaData.payload.notificationBody.message
            )
            
            // RemoteViews.setInt invokes TextView.setMaxLines by name, capping the message at four
            // lines in the expanded layout.
            expandedMsgImageBanner.setInt(R.id.notificationText, "setMaxLines", 4)

            // The expanded-details image wins when non-blank, then the body image, else an empty
            // string; for example, a blank expanded image with a body image set picks the body
            // image. The URL is only used when no bitmap is supplied or cached.
            val imageUrl = when {
                !metaData.payload.notificationExpandedDetails?.image.isNullOrBlank() -> {
                    metaData.payload.notificationExpandedDetails?.image ?: ""
                }
                !metaData.payload.notificationBody.image.isNullOrBlank() -> {
                    metaData.payload.notificationBody.image ?: ""
                }
                else -> ""
            }

            // Prefer a supplied bitmap, then the cached one, and only download as a last resort
            val bitmap = if (thumbnail != null) {
                Logger.d("buildExpandedImageBanner() : Using pre-downloaded bitmap from NotificationBuilder")
                thumbnail
            } else if (metaData.bitmapList.isNotEmpty()) {
                Logger.d("buildExpandedImageBanner() : Using bitmap from metadata cache")
                // Only the first cached bitmap is used, even when the list holds several.
                metaData.bitmapList.firstOrNull()
            } else {
                Logger.d("buildExpandedImageBanner() : No pre-downloaded bitmap available, downloading from URL: $imageUrl")
                // Any download exception other than cancellation becomes null, so the notification
                // still goes out with text only.
                val downloaded = try {
                    // The ten-second limit wraps the whole download call, so it bounds all three
                    // retries together rather than each attempt.
                    val timeout = 10000L
                    val result = withTimeoutOrNull(timeout) {
                        Util.downloadImageBitmap(imageUrl, maxRetries = 3)
                    }
                    // A null here covers both a timeout and a null returned by the downloader
                    // itself; either way the banner goes on without an image.
                    if (result == null) {
                        Logger.w("buildExpandedImageBanner() : Image download timed out for rich template")
                    }
                    result
                } catch (e: Exception) {
                    // withTimeoutOrNull handles its own timeout internally, so a
                    // CancellationException reaching here comes from the caller's scope and is
                    // rethrown.
                    if (e is CancellationException) throw e
                    Logger.e("buildExpandedImageBanner() : Image download failed with exception: ${e.message}")
                    null
                }
                Logger.d("buildExpandedImageBanner() : Image download call completed, bitmap: ${if (downloaded != null) "SUCCESS" else "NULL"}")
                downloaded
            }
                
            if (bitmap != null) {
                Logger.d("buildExpandedImageBanner() : Image downloaded successfully, setting bitmap")
                expandedMsgImageBanner.setViewVisibility(R.id.big_picture_imageview, View.VISIBLE)
                expandedMsgImageBanner.setImageViewBitmap(
                    R.id.big_picture_imageview,
                    bitmap
                )
            } else {
                Logger.e("buildExpandedImageBanner() : Image download failed or null bitmap received")
                Logger.e("buildExpandedImageBanner() : Hiding image view and continuing with text-only notification")
                // GONE rather than INVISIBLE removes the image view from the layout, so the
                // text-only banner takes no empty space.
                expandedMsgImageBanner.setViewVisibility(R.id.big_picture_imageview, View.GONE)
            }

            Logger.d("buildExpandedImageBanner() : Clearing existing notification style")
            // Clearing first drops any style set earlier on the shared builder before the
            // decorated style is applied below.
            metaData.notificationBuilder.setStyle(null)
            
            Logger.d("buildExpandedImageBanner() : Setting custom big content view with DecoratedCustomViewStyle")
            // DecoratedCustomViewStyle makes the system draw its standard header and actions
            // around the custom expanded view.
            metaData.notificationBuilder.setCustomBigContentView(expandedMsgImageBanner).setStyle(
                NotificationCompat.DecoratedCustomViewStyle()
            )
            Logger.d("buildExpandedImageBanner() : Rich notification template applied successfully")
            return true
        } catch (e: Exception) {
            // Cancellation is rethrown as above; other exceptions give false, and builder changes
            // made before the failure, such as the cleared style, stay in place.
            if (e is CancellationException) throw e
            Logger.e("buildExpandedImageBanner() : Exception occurred: $e")
            Logger.e("buildExpandedImageBanner() : Stack trace: ${e.stackTrace.contentToString()}")
            return false
        }
    }
}
