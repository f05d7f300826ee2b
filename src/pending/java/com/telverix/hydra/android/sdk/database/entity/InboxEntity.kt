package com.telverix.hydra.android.sdk.database.entity

import com.telverix.hydra.android.sdk.database.db.EncryptedData

/**
 * Only payload is encrypted. isRead, isExpanded and showArrow default to false and can change
 * after creation.
 */
data class InboxEntity(
    val scope: String,
    val accountId: String,
    val messageId: String,
    val gateway: String,
    val campaignId: String?,
    val cuid: String,
    val senderId: String?,
    val variationId: String?,
    var isRead: Boolean = false,
    var isExpanded: Boolean = false,
    var showArrow: Boolean = false,
    val payload: EncryptedData,
    val createdAt: String,
    val validity: String,
)
