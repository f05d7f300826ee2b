/*
 * Picks a carousel renderer from the payload's expanded style and returns its success flag. Only
 * the auto carousel instance is kept, so that a later dismissal can stop its scheduled updates.
 */
package com.telverix.hydra.richnotification.builder

import android.content.Context
import com.telverix.hydra.pushbase.notification.model.STYLE
import com.telverix.hydra.pushbase.richNotification.NotificationMetaData

internal class CarouselTemplateBuilder(
    private val context: Context,
    private val metaData: NotificationMetaData,
) : RichNotificationBuilder {
    /**
     * Set only when the style is AUTO_CAROUSEL. It stays null for other styles, so dismissal does
     * nothing for them.
     */
    var autoCarouselBuilder: AutoCarouselBuilder? = null
    override suspend fun build(): Boolean {
        // Null expanded details, or any style not listed, yields false.
        return when (metaData.payload.notificationExpandedDetails?.style) {
            STYLE.FILMSTRIP_CAROUSEL -> FilmStripCarouselTemplate(context, metaData).buildImageCarousel()
            STYLE.MANUAL_CAROUSEL -> ManualCarouselBuilder(context, metaData).buildImageCarousel()
            STYLE.AUTO_CAROUSEL -> {
                autoCarouselBuilder = AutoCarouselBuilder(context, metaData)
                autoCarouselBuilder!!.buildImageCarousel()
            }

            else -> false
        }
    }

    override fun notificationIsDismissed(context: Context) {
        autoCarouselBuilder?.stopImageShuffle()
    }
}
