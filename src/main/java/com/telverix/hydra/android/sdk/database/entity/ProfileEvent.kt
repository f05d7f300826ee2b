/*
 * Plain holder, not a Room entity, for a profile event's id, data and creation time.
 */
package com.telverix.hydra.android.sdk.database.entity

data class ProfileEvent(
    val id: Int?,
    val data: String?,
    val createdAt: Int?,
)
