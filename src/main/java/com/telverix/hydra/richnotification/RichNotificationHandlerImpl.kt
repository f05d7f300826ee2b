/*
 * Wraps TemplateBuilder behind the rich notification handler contract: each buildTemplate call
 * stores a fresh builder and reports success as a Boolean, and dismissal goes to the builder
 * stored last.
 */
package com.telverix.hydra.richnotification

import android.content.Context

import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.notification.model.NotificationPayload
import com.telverix.hydra.pushbase.notification.model.STYLE
import com.telverix.hydra.pushbase.richNotification.NotificationMetaData
import com.telverix.hydra.pushbase.richNotification.RichNotificationHandler
import com.telverix.hydra.pushbase.richNotification.TemplateBuilderInterface

class RichNotificationHandlerImpl : RichNotificationHandler {

    override lateinit var templateBuilder: TemplateBuilder

    override suspend fun buildTemplate(
        context: Context,
        metaData: NotificationMetaData
    ) : Boolean{
        // Returns false only when an exception reaches this catch; otherwise true once the builder
        // call returns.
        val result = try {
            Logger.v(" RichNotificationHandlerImpl buildTemplate() : Will attempt to build template.")
            templateBuilder = TemplateBuilder()
            templateBuilder.buildTemplate(context,metaData)
            true
        } catch (e: Exception) {
            Logger.v("RichNotificationHandlerImpl buildTemplate() : $e")
            false
        }
        return result
    }


    override fun isTemplateSupported(context: Context, payload: NotificationPayload): Boolean {
        val style = payload.notificationExpandedDetails?.style
        // A missing expanded style or BIG_TEXT gives false; any other style, e.g. VIDEO, gives
        // true.
        return style != null && style != STYLE.BIG_TEXT
    }

    override fun notificationIsDismissed(context: Context) {
        // The check avoids reading lateinit templateBuilder before any buildTemplate call, which
        // would throw.
        if (::templateBuilder.isInitialized) templateBuilder.notificationIsDismissed(context)
    }

}
