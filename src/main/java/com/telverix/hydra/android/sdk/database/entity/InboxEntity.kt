/*
 * Room entity for one inbox message in table InboxMessage. The message body is kept as
 * EncryptedData in the payload column, while isRead, isExpanded and showArrow are mutable flags
 * that default to false.
 */
package com.telverix.hydra.android.sdk.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.telverix.hydra.android.sdk.database.db.EncryptedData

/**
 * The composite key is (scope, cuid, account_id), so a cuid is unique only within one scope and
 * account. message_id is not part of the key, so two rows may share it.
 */
@Entity(tableName = "InboxMessage", primaryKeys = ["scope", "cuid", "account_id"])
data class InboxEntity(
    @ColumnInfo(name = "scope") val scope: String,
    @ColumnInfo(name = "account_id") val accountId: String,
    @ColumnInfo(name = "message_id") val messageId: String,
    @ColumnInfo(name = "gateway") val gateway: String,
    @ColumnInfo(name = "campaign_id") val campaignId: String?,
    @ColumnInfo(name = "cuid") val cuid: String,
    @ColumnInfo(name = "sender_id") val senderId: String?,
    @ColumnInfo(name = "variation_id") val variationId: String?,
    @ColumnInfo(name = "isRead") var isRead: Boolean = false,
    @ColumnInfo(name = "isExpanded") var isExpanded: Boolean = false,
    @ColumnInfo(name = "showArrow") var showArrow: Boolean = false,
    @ColumnInfo(name = "payload") val payload: EncryptedData,
    @ColumnInfo(name = "created_at") val createdAt: String,
    @ColumnInfo(name = "validity") val validity: String,
)
