/*
 * Implements the push notification storage operations by handing each call to the DAO that the
 * Room database returns on every call, so results, suspension and failures come straight from that
 * DAO.
 */
package com.telverix.hydra.pushbase.database

import com.telverix.hydra.pushbase.database.db.PushNotificationRoomDB
import com.telverix.hydra.pushbase.database.entity.PushNotificationEntity

internal class PushNotificationDbManager(private val pushNotificationRoomDB: PushNotificationRoomDB) : PushNotificationDbHelper {

  override suspend fun getAllNotifications(limit: Int): List<PushNotificationEntity> {
    return pushNotificationRoomDB.pushNotificationDao().getAllNotifications(limit)
  }

  override suspend fun insertNotification(notification: PushNotificationEntity) {
    pushNotificationRoomDB.pushNotificationDao().insertNotification(notification)
  }

  override suspend fun deleteNotificationWithScope(scope: String) {
    pushNotificationRoomDB.pushNotificationDao().deleteNotificationWithScope(scope)
  }

  override suspend fun deleteAllNotifications() {
    pushNotificationRoomDB.pushNotificationDao().deleteAllNotifications()
  }

  /**
   * Existence is decided by fetching the entity for the scope and checking it against null, so any
   * stored row with that scope gives true.
   */
  override suspend fun doesNotificationExistInDatabase(scope: String): Boolean {
    val notification = pushNotificationRoomDB.pushNotificationDao().getNotificationWithScope(scope)
    return notification != null
  }
}
