/*
 * Bundles notification-center settings: a default image, an offset, optional text overrides and a
 * locale, all Serializable.
 */
package com.telverix.hydra.android.sdk

import java.util.Locale

data class NotificationCenterConfig(
    val defaultImage: Int,
    val notificationCenterOffset: Int,
    val localizationStrings: NotificationCenterLocalizationStrings? = null,
    val locale: Locale? = null
) : java.io.Serializable
