/*
 * Notification icon and color, with multiple drawer notifications on and cross-platform off unless
 * set otherwise.
 */
package com.telverix.hydra.android.sdk

data class NotificationConfig(
    val smallIcon: Int,
    val notificationColor: Int,
    val isMultipleNotificationInDrawerEnabled: Boolean = true,
    val isCrossPlatformEnabled: Boolean = false
) : java.io.Serializable
