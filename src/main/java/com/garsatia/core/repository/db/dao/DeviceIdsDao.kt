/*
 * Declares Room access to the device_ids table. Insert and update replace rows on key conflicts.
 * fetchOne gives the newest row by id, or null when the table is empty.
 */
package com.garsatia.core.repository.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.garsatia.core.repository.db.entities.DeviceIds
import kotlinx.serialization.ExperimentalSerializationApi

@ExperimentalSerializationApi
@Dao
interface DeviceIdsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDevice(deviceId: DeviceIds)

    /**
     * Matches the legacy query, which treats the highest id as the current device record.
     */
    @Query("SELECT * FROM device_ids ORDER BY id DESC LIMIT 1")
    fun fetchOne(): DeviceIds?

    @Query("SELECT * FROM device_ids")
    fun fetchAll(): List<DeviceIds>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(deviceId: DeviceIds)

    @Delete
    fun delete(deviceId: DeviceIds)
}
