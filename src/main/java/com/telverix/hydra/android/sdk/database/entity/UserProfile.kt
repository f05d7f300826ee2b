/*
 * Plain holder, not a Room entity, pairing a nullable id with a nullable data string.
 */
package com.telverix.hydra.android.sdk.database.entity

data class UserProfile(
    val id: Int?,
    val data: String?
)
