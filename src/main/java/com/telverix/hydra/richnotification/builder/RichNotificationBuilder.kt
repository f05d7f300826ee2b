/*
 * Contract for rich template builders: a suspending build reporting success, plus an optional
 * no-op dismissal hook.
 */
package com.telverix.hydra.richnotification.builder

import android.content.Context

interface RichNotificationBuilder {

    suspend fun build(): Boolean

    fun notificationIsDismissed(context: Context) {

    }
}
