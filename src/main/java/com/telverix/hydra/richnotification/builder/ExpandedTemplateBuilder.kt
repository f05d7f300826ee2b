/*
 * Builds the expanded view of a rich notification by template name, the same way the collapsed
 * builder does. The image banner goes to ImageBannerBuilder's expanded variant, and every other
 * name is logged and yields false.
 */
package com.telverix.hydra.richnotification.builder

import android.content.Context
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.richNotification.NotificationMetaData
import com.telverix.hydra.richnotification.Template
import com.telverix.hydra.richnotification.TemplateName

internal class ExpandedTemplateBuilder(
    private val context: Context,
    private val template: Template,
    private val metaData: NotificationMetaData,
) {

    suspend fun build() = when (template.templateName) {
        TemplateName.TEMPLATE_NAME_IMAGE_BANNER -> ImageBannerBuilder(context, metaData)
            .buildExpandedImageBanner()

        else -> {
            Logger.v("build() : Given expanded type not supported. Type: ${template.templateName}")
            false
        }
    }
}
