/*
 * One stored push notification per scope, the primary key; createdAt is kept as a String.
 */
package com.telverix.hydra.pushbase.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "push_notifications_table")
data class PushNotificationEntity(
    @PrimaryKey val scope: String,
    val messageId: String,
    val gateway: String,
    val campaignId: String?,
    val cuid: String?,
    val senderId: String?,
    val variationId: String?,
    val createdAt: String
)
