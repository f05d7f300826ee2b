/*
 * Builds the collapsed view of a rich notification by template name. Only the image banner is
 * handled, and it is passed to ImageBannerBuilder. Any other name is logged and returns false, so
 * the caller sees the template as not built.
 */
package com.telverix.hydra.richnotification.builder

import android.content.Context
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.richNotification.NotificationMetaData
import com.telverix.hydra.richnotification.Template
import com.telverix.hydra.richnotification.TemplateName

internal class CollapsedTemplateBuilder(
    private val context: Context,
    private val template: Template,
    private val metaData: NotificationMetaData,
) : RichNotificationBuilder {

    /**
     * Adds nothing beyond the interface's default dismissal handling.
     */
    override fun notificationIsDismissed(context: Context) {
        super.notificationIsDismissed(context)
    }

    override suspend fun build() = when (template.templateName) {
        TemplateName.TEMPLATE_NAME_IMAGE_BANNER -> ImageBannerBuilder(context, metaData)
            .buildCollapsedImageBanner()

        else -> {
            Logger.v("build() : Given collapsed type not supported. Type: ${template.templateName}")
            false
        }
    }
}
