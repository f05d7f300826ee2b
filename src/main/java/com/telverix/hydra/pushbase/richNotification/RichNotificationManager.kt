/*
 * Front for an optional rich-notification module loaded by reflection when this object is first
 * used. With no module, support checks and builds return false and dismissal does nothing. Each
 * build records the module's template builder under the notification id, so a later dismissal of
 * that id reaches that builder.
 */
package com.telverix.hydra.pushbase.richNotification

import android.content.Context
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.notification.model.NotificationPayload

object RichNotificationManager {
    private var handler: RichNotificationHandler? = null

    private val activeTemplateBuilder: MutableMap<Int, TemplateBuilderInterface?> =
        mutableMapOf()

    init {
        loadHandler()
    }

    fun loadHandler() {
        try {
            val handlerClass =
                Class.forName("com.telverix.hydra.richnotification.RichNotificationHandlerImpl")
            // Any failure, such as a missing class or a class that is not a
            // RichNotificationHandler, leaves handler null.
            handler = handlerClass.newInstance() as RichNotificationHandler
        } catch (ex: Exception) {
            Logger.v("loadHandler() : RichNotification module not found.")
        }
    }

    fun getHandler() = handler

    internal fun isTemplateSupported(context: Context, notificationPayload: NotificationPayload): Boolean {
        return handler?.isTemplateSupported(context, notificationPayload) ?: false
    }

    suspend fun buildTemplate(context: Context, metaData: NotificationMetaData): Boolean {
        val result = handler?.buildTemplate(context, metaData) ?: false
        // Only the first non-null builder per id is kept. A null entry, stored while no module is
        // loaded, is replaced on the next build.
        if (activeTemplateBuilder.get(metaData.notificationId) == null) {
            activeTemplateBuilder[metaData.notificationId] = handler?.templateBuilder
        }
        return result
    }

    fun hasModule(): Boolean {
        return handler != null
    }

    fun notificationIsDismissed(context: Context, notificationPayload: NotificationPayload) {
        val notificationId = notificationPayload.payload.getInt("HYDRA_NOTIFICATION_ID", 0);
        activeTemplateBuilder[notificationId]?.notificationIsDismissed(context)
    }
}
