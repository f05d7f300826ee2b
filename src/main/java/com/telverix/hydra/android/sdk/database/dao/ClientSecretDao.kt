/*
 * Stores and reads one ClientSecret row per account through Room; a conflicting insert replaces
 * the stored row, and the delete clears the rows of every account.
 */
package com.telverix.hydra.android.sdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telverix.hydra.android.sdk.database.entity.ClientSecret

@Dao
interface ClientSecretDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertClientSecret(clientSecret: ClientSecret)

    @Query("SELECT * FROM ClientSecret WHERE account_id = :accountId LIMIT 1")
    suspend fun getClientSecret(accountId: String): ClientSecret?

    @Query("DELETE FROM ClientSecret")
    suspend fun deleteClientSecret()
}
