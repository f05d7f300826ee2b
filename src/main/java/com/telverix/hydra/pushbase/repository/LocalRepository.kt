/*
 * Contract for saving and reading the last notification id and the last shown scope.
 */
package com.telverix.hydra.pushbase.repository

interface LocalRepository {
    fun storeNotificationId(id: Int)
    val notificationId: Int

    fun storeLastShownScope(scope: String)
    val lastShownScope: String
}
