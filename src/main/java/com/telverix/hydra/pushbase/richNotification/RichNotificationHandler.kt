/*
 * Contract for an optional rich-notification module. It reports whether a payload's template is
 * supported, builds the template, and exposes a builder that handles dismissal.
 */
package com.telverix.hydra.pushbase.richNotification

import android.content.Context
import com.telverix.hydra.pushbase.notification.model.NotificationPayload

interface RichNotificationHandler {
    fun isTemplateSupported(context: Context, payload: NotificationPayload): Boolean
    suspend fun buildTemplate(context: Context, metaData: NotificationMetaData): Boolean

    val templateBuilder: TemplateBuilderInterface

    fun notificationIsDismissed(context: Context)
}
