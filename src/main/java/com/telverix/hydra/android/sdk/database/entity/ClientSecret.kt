/*
 * Room entity that stores one account's client id and client secret as ciphertext. It also
 * provides an extension that decrypts both values with the key from XORCipher and wraps them in a
 * ClientCredentialsResponse.
 */
package com.telverix.hydra.android.sdk.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.telverix.hydra.android.sdk.network.ClientCredentialsResponse
import com.telverix.hydra.android.sdk.utils.XORCipher
import unnamed.SecurityUtil

/**
 * account_id is the primary key, so the table holds at most one credential pair per account.
 */
@Entity(tableName = "ClientSecret")
data class ClientSecret(
    @PrimaryKey @ColumnInfo(name = "account_id") val accountId: String,
    @ColumnInfo(name = "client_id") val clientId: String,
    @ColumnInfo(name = "client_secret") val clientSecret: String
)

/** Decrypts the stored credentials; returns null if either value is missing after decryption. */
@Throws(Exception::class)
fun ClientSecret.toClientCredentialsResponse(): ClientCredentialsResponse? {
    val key = XORCipher.getSecretKey()

    val clientId = SecurityUtil.decrypt(this.clientId, key)
    val clientSecret = SecurityUtil.decrypt(this.clientSecret, key)

    /**
     * The !! assertions below are reached only when neither isNullOrEmpty check is true.
     */
    return if (SecurityUtil.isNullOrEmpty(clientId) || SecurityUtil.isNullOrEmpty(clientSecret))
        null
    else
        ClientCredentialsResponse(clientId!!, clientSecret!!)
}
