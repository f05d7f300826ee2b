/*
 * Holds what one template build needs: the payload, the builder to fill, the click intent, the
 * notification id and any bitmaps (empty by default).
 */
package com.telverix.hydra.pushbase.richNotification

import android.content.Intent
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import com.telverix.hydra.pushbase.notification.model.NotificationPayload

data class NotificationMetaData(
    val payload: NotificationPayload,
    val notificationBuilder: NotificationCompat.Builder,
    val clickIntent: Intent,
    val notificationId: Int,
    val bitmapList: List<Bitmap> = emptyList()
    )
