/*
 * Builds a video template by taking one frame of the first media item's video through Glide,
 * waiting on the result, and handing it to ImageBannerBuilder as the expanded banner's thumbnail.
 */
package com.telverix.hydra.richnotification.builder

import android.content.Context
import android.net.Uri
import com.bumptech.glide.Glide
import com.telverix.hydra.pushbase.richNotification.NotificationMetaData

class VideoTemplateBuilder(
    private val context: Context,
    private val metaData: NotificationMetaData
) : RichNotificationBuilder {

    override suspend fun build(): Boolean {

        val notificationExpandedDetails = metaData.payload.notificationExpandedDetails

        // Glide's frame offset is in microseconds, so the frame is taken three seconds into the
        // video.
        val thumbnailBitmap = Glide.with(context)
            .asBitmap()
            .load(Uri.parse(notificationExpandedDetails?.media?.first()?.url))
            .frame(3000000) // get a frame of the video file
            .submit()
            .get()

        val imageBannerBuilder = ImageBannerBuilder(context, metaData)
        imageBannerBuilder.buildExpandedImageBanner(thumbnailBitmap)

        return true
    }
}
