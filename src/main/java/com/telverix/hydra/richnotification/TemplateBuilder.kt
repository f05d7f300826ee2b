/*
 * Chooses and runs the rich notification builders for a notification's expanded style: BIG_PICTURE
 * runs a collapsed and an expanded builder, the three carousel styles share one carousel builder,
 * and VIDEO uses a video builder. The builder kept in richNotificationBuilder is the one later
 * told about dismissal. Any exception during building is logged and not rethrown.
 */
package com.telverix.hydra.richnotification

import android.content.Context

import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.notification.model.STYLE
import com.telverix.hydra.pushbase.richNotification.NotificationMetaData
import com.telverix.hydra.pushbase.richNotification.TemplateBuilderInterface
import com.telverix.hydra.richnotification.builder.CarouselTemplateBuilder
import com.telverix.hydra.richnotification.builder.CollapsedTemplateBuilder
import com.telverix.hydra.richnotification.builder.ExpandedTemplateBuilder
import com.telverix.hydra.richnotification.builder.RichNotificationBuilder
import com.telverix.hydra.richnotification.builder.VideoTemplateBuilder

class TemplateBuilder : TemplateBuilderInterface {
    /**
     * Reassigned on every build with a handled style, so it holds the latest such builder; unset
     * until then.
     */
    lateinit var richNotificationBuilder: RichNotificationBuilder
    /**
     * Build template
     */
    suspend fun buildTemplate(context: Context, metaData: NotificationMetaData) {
        try {
            Logger.v("buildTemplate() : Will attempt to build template. ${metaData.notificationId}")
            // The name is fixed to IMAGE_BANNER whatever the style, and only the BIG_PICTURE
            // builders receive it.
            val template = Template(
                templateName = TemplateName.TEMPLATE_NAME_IMAGE_BANNER,
            )
            // A null or unlisted style builds nothing and leaves richNotificationBuilder unset, so
            // a later notificationIsDismissed call does nothing.
            when (metaData.payload.notificationExpandedDetails?.style) {
                STYLE.BIG_PICTURE -> {
                   // Stored before build() runs, so it is set even if build() throws.
                   richNotificationBuilder = CollapsedTemplateBuilder(context, template,metaData)
                    richNotificationBuilder.build()
                    // The expanded builder is not stored, so dismissal reaches only the collapsed
                    // one.
                    ExpandedTemplateBuilder(context, template,metaData).build()
                }

                STYLE.MANUAL_CAROUSEL, STYLE.FILMSTRIP_CAROUSEL, STYLE.AUTO_CAROUSEL -> {
                    richNotificationBuilder = CarouselTemplateBuilder(
                        context = context,
                        metaData = metaData
                    )
                    richNotificationBuilder.build()
                }
                STYLE.VIDEO -> {
                    richNotificationBuilder = VideoTemplateBuilder(
                        context = context,
                        metaData = metaData
                    )
                    richNotificationBuilder.build()
                }
                else -> Unit
            }
        } catch (e: Exception) {
            Logger.v("tag buildTemplate() : $e")
        }
    }

    override fun notificationIsDismissed(context: Context) {
       if (::richNotificationBuilder.isInitialized) richNotificationBuilder.notificationIsDismissed(context)
    }
}
