/*
 * Declares suspend operations to read a capped list of stored push notifications, insert one,
 * delete by scope or all, and test whether a scope exists.
 */
package com.telverix.hydra.pushbase.database

import com.telverix.hydra.pushbase.database.entity.PushNotificationEntity

interface PushNotificationDbHelper {
  suspend fun getAllNotifications(limit: Int): List<PushNotificationEntity>
  suspend fun insertNotification(notification: PushNotificationEntity)
  suspend fun deleteNotificationWithScope(scope: String)
  suspend fun deleteAllNotifications()
  suspend fun doesNotificationExistInDatabase(scope: String): Boolean
}
