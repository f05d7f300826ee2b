/*
 * Callback that lets a template builder react when its notification is dismissed.
 */
package com.telverix.hydra.pushbase.richNotification

import android.content.Context

interface TemplateBuilderInterface {
    fun notificationIsDismissed(context: Context)
}
