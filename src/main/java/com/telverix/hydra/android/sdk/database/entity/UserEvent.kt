/*
 * Room entity recording one user event for an account in table UserEvent, with the event's data
 * column stored as EncryptedData.
 */
package com.telverix.hydra.android.sdk.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.telverix.hydra.android.sdk.database.db.EncryptedData

/**
 * event_id is the only primary key, so request_id, cuid, category and name may repeat across rows.
 * created_at is stored as a String.
 */
@Entity(tableName = "UserEvent")
data class UserEvent(
    @PrimaryKey @ColumnInfo(name = "event_id") val eventId: String,
    @ColumnInfo(name = "account_id") val accountId: String,
    @ColumnInfo(name = "request_id") val requestId: String,
    @ColumnInfo(name = "cuid") val cuid: String,
    @ColumnInfo(name = "event_category") val eventCategory: String,
    @ColumnInfo(name = "event_name") val eventName: String,
    @ColumnInfo(name = "event_data") val eventData: EncryptedData,
    @ColumnInfo(name = "created_at") val createdAt: String,
)
