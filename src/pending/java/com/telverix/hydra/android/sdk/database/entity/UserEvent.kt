package com.telverix.hydra.android.sdk.database.entity

import com.telverix.hydra.android.sdk.database.db.EncryptedData

/**
 * Only eventData is encrypted; createdAt and the identifiers stay plain strings.
 */
data class UserEvent(
    val eventId: String,
    val accountId: String,
    val requestId: String,
    val cuid: String,
    val eventCategory: String,
    val eventName: String,
    val eventData: EncryptedData,
    val createdAt: String,
)
